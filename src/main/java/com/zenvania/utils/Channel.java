/*
 * Frames string messages on a byte stream as a decimal byte count, a ';', then the payload, so
 * "hi" is sent as "2;hi". write builds one frame and read parses one. read records how it ended in
 * a static code that getError returns; write never changes that code.
 */
package com.zenvania.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class Channel {

    private static final String Tag = "TEngineChannel";

    // 0:正常
    // 1:socket读取到流尾
    // 2:超时
    // 3:其他错误
    private static int s_errorCode = 0;

    public static int getError() {
        return s_errorCode;
    }

    public static String read(InputStream stream) {
        try {
            byte[] b = new byte[2048];
            int index = 0;
            // The header is read one byte at a time so that nothing past the ';' is taken before
            // the length is known. The loop also ends after 2048 bytes with no ';'.
            while (index < b.length && stream.read(b, index, 1) != -1) {
                if (b[index] == ';') {
                    // 获取数据长度
                    String header = new String(b, 0, index);
                    int length;
                    try {
                        // Spaces are trimmed, so " 12 " gives 12. A header that is not a number,
                        // or is negative, ends the read with code 3.
                        length = Integer.parseInt(header.trim());
                    } catch (NumberFormatException e) {
                        length = -1;
                    }
                    if (length < 0) {
                        Log.e(Tag, "invalid length header");
                        s_errorCode = 3;
                        return null;
                    }
                    // The capacity is capped at the buffer size so that a large declared length is
                    // not allocated all at once. The header buffer is then reused for payload
                    // chunks.
                    ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, b.length));
                    int readLen = 0;
                    while (readLen < length) {
                        // Each read asks for no more than the bytes still owed, so the next frame
                        // stays in the stream. For a length of 5000 the requests are at most 2048,
                        // 2048, then 904.
                        int len = stream.read(b, 0, Math.min(b.length, length - readLen));
                        if (len == -1) {
                            s_errorCode = 1;
                            return null;
                        } else {
                            data.write(b, 0, len);
                            readLen = readLen + len;
                        }
                    }
                    s_errorCode = 0;
                    return new String(data.toByteArray(), 0, readLen);
                }
                index++;
            }
            if (index >= b.length) {
                Log.e(Tag, "invalid length header");
                s_errorCode = 3;
                return null;
            }
            Log.w(Tag, "read eof,peer close !!!");
            s_errorCode = 1;
        } catch (SocketTimeoutException e) {
            s_errorCode = 2;
        } catch (IOException e) {
            Log.i(Tag, "socket exception!");
            s_errorCode = 3;
            Log.e(Tag, "error", e);
        }
        return null;
    }

    public static void write(OutputStream stream, String s) {
        // The count is of the bytes from s.getBytes(), in the platform default charset, and s must
        // not be null. A failed write is only logged, so the caller cannot tell that it happened.
        String msg = String.format("%d;%s", s.getBytes().length, s);
        byte[] b = msg.getBytes();
        try {
            stream.write(b);
            stream.flush();
        } catch (IOException e) {
            Log.e(Tag, "write error", e);
        }
    }
}
