package com.zenvania.utils;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Common face for TCP and Android local sockets, client and server. Every base method throws
 * RuntimeException, so callers may use only what the concrete subclass overrides: SSSocket has no
 * bind, and SSLocalServerSocket has no setTimeout.
 */
public abstract class ASocket {
  public void connect(java.net.SocketAddress socketAddress) throws java.io.IOException { throw new RuntimeException("stub!"); }

  public void bind(java.net.SocketAddress socketAddress) throws java.io.IOException { throw new RuntimeException("stub!"); }

  public void connect(android.net.LocalSocketAddress localSocketAddress) throws java.io.IOException { throw new RuntimeException("stub!"); }

  public void bind(android.net.LocalSocketAddress localSocketAddress) throws java.io.IOException { throw new RuntimeException("stub!"); }

  public java.io.InputStream getInputStream() throws java.io.IOException { throw new RuntimeException("stub!"); }

  public java.io.OutputStream getOutputStream() throws java.io.IOException { throw new RuntimeException("stub!"); }

  public void close() throws java.io.IOException { throw new RuntimeException("stub!"); }

  /**
   * Server subclasses wrap each accepted connection in the matching client subclass, so the result
   * can be read and written like any ASocket.
   */
  public ASocket accept() throws java.io.IOException { throw new RuntimeException("stub!"); }

  /**
   * The timeout is in milliseconds and goes to setSoTimeout. Subclasses log a failure instead of
   * throwing.
   */
  public void setTimeout(int timeout) { throw new RuntimeException("stub!"); }

  public java.io.FileDescriptor getFileDescriptor() { throw new RuntimeException("stub!"); }

  public static class SSSocket extends com.zenvania.utils.ASocket {
    private Socket mSocket;

    /**
     * Starts unconnected. Call connect(SocketAddress) before using the streams.
     */
    public SSSocket() { mSocket = new Socket(); }

    /**
     * Wraps a socket that is already connected, as returned by accept.
     */
    SSSocket(Socket mSocket) { this.mSocket = mSocket; }

    public java.io.InputStream getInputStream() throws java.io.IOException { return mSocket.getInputStream(); }

    public java.io.OutputStream getOutputStream() throws java.io.IOException { return mSocket.getOutputStream(); }

    public void connect(java.net.SocketAddress socketAddress) throws java.io.IOException { mSocket.connect(socketAddress); }

    public void close() throws java.io.IOException { mSocket.close(); }

    public void setTimeout(int timeout) {
      try {
        mSocket.setSoTimeout(timeout);
      } catch (SocketException e) {
        e.printStackTrace();
      }
    }
  }

  public static class SSServerSocket extends com.zenvania.utils.ASocket {
    private ServerSocket mSocket;

    /**
     * ServerSocket(port) binds at once, and port 0 picks a free port. Calling bind afterwards on
     * the bound socket throws.
     */
    public SSServerSocket(int port) throws java.io.IOException { mSocket = new ServerSocket(port); }

    public void bind(java.net.SocketAddress socketAddress) throws java.io.IOException { mSocket.bind(socketAddress); }

    public com.zenvania.utils.ASocket accept() throws java.io.IOException {
      Socket socket = mSocket.accept();
      // A null from accept is returned as null, not wrapped.
      return socket != null ? new SSSocket(socket) : null;
    }

    public void close() throws java.io.IOException { mSocket.close(); }

    public void setTimeout(int timeout) {
      try {
        mSocket.setSoTimeout(timeout);
      } catch (SocketException e) {
        e.printStackTrace();
      }
    }
  }

  public static class SSLocalSocket extends com.zenvania.utils.ASocket {
    private LocalSocket mSocket;

    public SSLocalSocket() { mSocket = new LocalSocket(); }

    SSLocalSocket(LocalSocket mSocket) { this.mSocket = mSocket; }

    public java.io.InputStream getInputStream() throws java.io.IOException { return mSocket.getInputStream(); }

    public java.io.OutputStream getOutputStream() throws java.io.IOException { return mSocket.getOutputStream(); }

    public void connect(android.net.LocalSocketAddress localSocketAddress) throws java.io.IOException { mSocket.connect(localSocketAddress); }

    public void bind(android.net.LocalSocketAddress localSocketAddress) throws java.io.IOException { mSocket.bind(localSocketAddress); }

    public void close() throws java.io.IOException { mSocket.close(); }

    public void setTimeout(int timeout) {
      try {
        mSocket.setSoTimeout(timeout);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * The descriptor belongs to the wrapped socket and is not valid after close.
     */
    public java.io.FileDescriptor getFileDescriptor() { return mSocket.getFileDescriptor(); }
  }

  public static class SSLocalServerSocket extends com.zenvania.utils.ASocket {
    private LocalServerSocket mSocket;

    /**
     * The descriptor must already be bound. This class cannot bind by name itself.
     */
    public SSLocalServerSocket(java.io.FileDescriptor fileDescriptor) throws java.io.IOException { mSocket = new LocalServerSocket(fileDescriptor); }

    public com.zenvania.utils.ASocket accept() throws java.io.IOException {
      LocalSocket socket = mSocket.accept();
      return socket != null ? new SSLocalSocket(socket) : null;
    }

    public void close() throws java.io.IOException { mSocket.close(); }
  }
}
