/*
 * Reads and writes whole files and streams as text or bytes, copies files and sets permission
 * bits. Failures are caught, printed and turned into a return value of false, null or empty text
 * instead of being thrown, so callers must check results. The text methods use UTF-8 when the
 * charset is null. The close helpers let these methods, and other classes, close streams that may
 * still be null.
 */
package com.zenvania.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.channels.FileChannel;

/**
 * 文件处理工具，读，写
 */
public class FileUtils {
    // ---------------------------------------------------
    // Variables
    // ---------------------------------------------------

    /**
     * 返回内容时的编码.<br/>
     */
    public static final String CHARSET_UTF_8 = "utf-8";
    public static final String CHARSET = CHARSET_UTF_8;

    // ---------------------------------------------------
    // Public methods
    // ---------------------------------------------------

    /**
     * 关闭一个文件流，如果为null,也不会引起传错
     */
    public static boolean close(InputStream fStream) {
        // Returns true even when close throws, so the result tells the caller nothing.
        if (fStream != null)
            try {
                fStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return true;
    }

    /**
     * 关闭一个文件流，如果为null,也不会引起传错
     */
    public static boolean close(OutputStream fStream) {
        if (fStream != null)
            try {
                fStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return true;
    }

    /**
     * 返回一个文件的内容
     *
     * @param in      输入流
     * @param charSet 编码，不传就默认为utf-8
     * @return 文件内容
     */
    public static String readFile(InputStream in, String charSet) {
        String result = "";

        if (in == null) {
            return "";
        }

        StringWriter writer = new StringWriter();

        InputStreamReader reader = null;

        try {
            // Closing this reader in finally also closes the caller's stream. An unknown charset
            // name throws here, and the method then returns "".
            reader = new InputStreamReader(in, (null == charSet) ? CHARSET : charSet);
            char[] chars = new char[1024];
            int readBytes;
            while ((readBytes = reader.read(chars)) != -1) {
                writer.write(chars, 0, readBytes);
            }

            // result is set only after the whole stream has been read, so an error partway through
            // returns "" instead of partial text.
            result = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns null for a null stream or a read error, and an empty array for an empty stream.
     * Unlike readFile, it leaves fis open for the caller to close.
     */
    public static byte[] readFileByteArray(InputStream fis) {
        byte[] result = null;
        if (fis != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                result = outStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * @param filePath    文件全路径，包括文件名
     * @param charsetName 编码
     * @return 文件内容
     * @function：读取文件
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        // A missing path or a directory gives an empty builder, the same as an empty file.
        if (file == null || !file.isFile()) {
            return fileContent;
        }

        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            // As in the stream overload, a null charsetName means CHARSET.
            fis = new FileInputStream(file);
            InputStreamReader is = new InputStreamReader(fis, (null == charsetName) ? CHARSET : charsetName);
            reader = new BufferedReader(is);
            String line = null;
            // readLine strips each line ending, and lines are joined again with "\r\n", so "a\nb"
            // comes back as "a\r\nb" with no trailing separator. A separator is added only once
            // content is non-empty, so the lines "", "", "x" give "x".
            while ((line = reader.readLine()) != null) {
                if (!fileContent.toString().equals("")) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
            return fileContent;
        } catch (IOException e) {
            e.printStackTrace();

            return new StringBuilder();
        } finally {
            // Closed here too, for a charset the reader could not take.
            close(fis);
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();

                    // A return inside finally replaces the value the try block returned, so a
                    // close that throws gives an empty builder even after a full read.
                    return new StringBuilder();
                }
            }
        }
    }

    /**
     * 把内容保存到文件中
     *
     * @return 是否保存成功
     */
    public static boolean saveContent(String content, FileOutputStream fos, String charSet) {
        boolean result = false;

        if (null != fos) {
            // content must not be null. The StringReader is built outside the try, so its
            // NullPointerException reaches the caller.
            StringReader reader = new StringReader(content);
            OutputStreamWriter writer = null;
            try {
                // Closing the writer in finally also closes fos. result is set before that flush,
                // so a failure while flushing still returns true.
                writer = new OutputStreamWriter(fos, (null == charSet) ? CHARSET : charSet);
                char[] chars = new char[1024];
                int readBytes;
                while ((readBytes = reader.read(chars)) != -1) {
                    writer.write(chars, 0, readBytes);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * @param content  写入文件的内容
     * @param filePath 写入文件的路径 包括文件名称
     * @function：写文件 false为不追加，true为追加之前的内容
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        FileWriter fstream = null;
        try {
            // FileWriter uses the platform default charset, not CHARSET. With append true the
            // content is added to the end; with false it replaces the contents. A missing file is
            // created.
            fstream = new FileWriter(filePath, append);
            fstream.write(content);
            fstream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The file is usually already closed here, and a second close has no effect. This
            // return overrides the try's result only when close throws.
            if (fstream != null)
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExist(File file) {
        return file.exists();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExist(String filePath) {
        return isExist(new File(filePath));
    }

    /**
     * The destination comes first and the source second, so copy(b, a) copies a into b. It returns
     * false if the source cannot be opened, the old destination cannot be deleted, or any I/O step
     * fails.
     */
    public static boolean copy(String path_dst, String path_src) {
        File dst = new File(path_dst);
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(path_src);
            // An existing destination is deleted once the source is open, so a missing source
            // leaves it as it was. If the delete fails, nothing is copied.
            if (dst.exists() && !dst.delete()) return false;
            fosto = new FileOutputStream(path_dst, false);
            FileChannel fcfrom = fosfrom.getChannel();
            FileChannel fcto = fosto.getChannel();
            // Copies the whole source, from offset 0, through its file channel in one transferTo
            // call.
            fcfrom.transferTo(0, fcfrom.size(), fcto);
            fosfrom.close();
            fosto.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are already closed on success. These calls matter only after an
            // exception, and they accept null.
            close(fosfrom);
            close(fosto);
        }
        return true;
    }

    public static boolean changMode(File file, boolean readable, boolean writtable, boolean excutable, boolean ownerOnly) {
        if (!file.exists()) {
            return false;
        }
        // All three setters run even if an earlier one fails, so some bits may change while the
        // method returns false. When ownerOnly is false, each setting applies to all users, not
        // only the owner.
        boolean readableSet = file.setReadable(readable, ownerOnly);
        boolean writableSet = file.setWritable(writtable, ownerOnly);
        boolean executableSet = file.setExecutable(excutable, ownerOnly);

        return readableSet && writableSet && executableSet;
    }
}
