/*
 * Wraps four kinds of socket behind one abstract type: TCP client and server sockets, and Android
 * local client and server sockets. Callers can therefore hold any of them as an ASocket. The base
 * class gives every operation a body that throws an unchecked RuntimeException, and each nested
 * class overrides only the calls its wrapped socket supports. The two server classes return each
 * accepted connection wrapped in the matching client class, so its streams and timeout are then
 * used through the same type.
 */
package com.zenvania.utils;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Calling an operation that a subclass does not override fails with RuntimeException, not
 * IOException, so catch blocks written for IOException will not see it.
 */
public abstract class ASocket {
  public void connect(SocketAddress socketAddress) throws IOException { throw new RuntimeException("stub!"); }

  public void bind(SocketAddress socketAddress) throws IOException { throw new RuntimeException("stub!"); }

  public void connect(LocalSocketAddress localSocketAddress) throws IOException { throw new RuntimeException("stub!"); }

  public void bind(LocalSocketAddress localSocketAddress) throws IOException { throw new RuntimeException("stub!"); }

  public InputStream getInputStream() throws IOException { throw new RuntimeException("stub!"); }

  public OutputStream getOutputStream() throws IOException { throw new RuntimeException("stub!"); }

  public void close() throws IOException { throw new RuntimeException("stub!"); }

  public ASocket accept() throws IOException { throw new RuntimeException("stub!"); }

  public void setTimeout(int timeout) { throw new RuntimeException("stub!"); }

  public FileDescriptor getFileDescriptor() { throw new RuntimeException("stub!"); }

  public static class SSSocket extends ASocket {
    private Socket mSocket;

    public SSSocket() { mSocket = new Socket(); }

    /**
     * Used by SSServerSocket.accept to wrap a socket that is already connected; the public
     * constructor makes an unconnected one that needs connect first.
     */
    SSSocket(Socket mSocket) { this.mSocket = mSocket; }

    public InputStream getInputStream() throws IOException { return mSocket.getInputStream(); }

    public OutputStream getOutputStream() throws IOException { return mSocket.getOutputStream(); }

    public void connect(SocketAddress socketAddress) throws IOException { mSocket.connect(socketAddress); }

    public void close() throws IOException { mSocket.close(); }

    /**
     * The timeout is in milliseconds and limits how long a read blocks. When it runs out, the read
     * throws SocketTimeoutException, which Channel.read records as error code 2. A failure to set
     * the timeout is only printed.
     */
    public void setTimeout(int timeout) {
      try {
        mSocket.setSoTimeout(timeout);
      } catch (SocketException e) {
        e.printStackTrace();
      }
    }
  }

  public static class SSServerSocket extends ASocket {
    private ServerSocket mSocket;

    /**
     * This constructor binds the port, so accept can be called right away.
     */
    public SSServerSocket(int port) throws IOException { mSocket = new ServerSocket(port); }

    public void bind(SocketAddress socketAddress) throws IOException { mSocket.bind(socketAddress); }

    /**
     * Blocks until a client connects. If a timeout was set with setTimeout and it runs out first,
     * SocketTimeoutException is thrown.
     */
    public ASocket accept() throws IOException {
      Socket socket = mSocket.accept();
      return socket != null ? new SSSocket(socket) : null;
    }

    public void close() throws IOException { mSocket.close(); }

    public void setTimeout(int timeout) {
      try {
        mSocket.setSoTimeout(timeout);
      } catch (SocketException e) {
        e.printStackTrace();
      }
    }
  }

  public static class SSLocalSocket extends ASocket {
    private LocalSocket mSocket;

    public SSLocalSocket() { mSocket = new LocalSocket(); }

    /**
     * Wraps a connection returned by SSLocalServerSocket.accept.
     */
    SSLocalSocket(LocalSocket mSocket) { this.mSocket = mSocket; }

    public InputStream getInputStream() throws IOException { return mSocket.getInputStream(); }

    public OutputStream getOutputStream() throws IOException { return mSocket.getOutputStream(); }

    public void connect(LocalSocketAddress localSocketAddress) throws IOException { mSocket.connect(localSocketAddress); }

    public void bind(LocalSocketAddress localSocketAddress) throws IOException { mSocket.bind(localSocketAddress); }

    public void close() throws IOException { mSocket.close(); }

    public void setTimeout(int timeout) {
      try {
        mSocket.setSoTimeout(timeout);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * This is the only override of getFileDescriptor; calling it on the other three classes
     * throws.
     */
    public FileDescriptor getFileDescriptor() { return mSocket.getFileDescriptor(); }
  }

  public static class SSLocalServerSocket extends ASocket {
    private LocalServerSocket mSocket;

    /**
     * Listens on a socket that already exists as a file descriptor instead of binding a name.
     * setTimeout is not overridden, so calling it throws.
     */
    public SSLocalServerSocket(FileDescriptor fileDescriptor) throws IOException { mSocket = new LocalServerSocket(fileDescriptor); }

    public ASocket accept() throws IOException {
      LocalSocket socket = mSocket.accept();
      return socket != null ? new SSLocalSocket(socket) : null;
    }

    public void close() throws IOException { mSocket.close(); }
  }
}
