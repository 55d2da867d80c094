package app.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Asynchronous TCP socket over java.net. A listening socket (listen set) binds and accepts; a
 * connecting socket binds (optionally) and connects; an accepted or connected socket sends and
 * receives. Each asynchronous call runs on its own daemon thread and ends with its complete
 * callback, after the success or the failure callback.
 */
public class TcpSocket {

	private static final int RECEIVE_BUFFER_SIZE = 65536;

	private final boolean listen;
	private final boolean ipv6;
	private ServerSocket serverSocket;
	private Socket socket;
	private InetSocketAddress localEndpoint;
	private volatile boolean closed;
	private final Object sendLock = new Object();

	/**
	 * @param listen whether this socket listens for connections
	 * @param ipv6 whether it uses IPv6 addresses
	 * @param secure TLS over the connection; all callers pass false, and only plain TCP is done
	 */
	public TcpSocket(boolean listen, boolean ipv6, boolean secure) {
		this.listen = listen;
		this.ipv6 = ipv6;
	}

	private TcpSocket(Socket accepted, boolean ipv6) {
		this(false, ipv6, false);
		this.socket = accepted;
	}

	public boolean isIpv6() {
		return ipv6;
	}

	/**
	 * Binds to the local address (null or empty for any) and port (0 for any). inUse is set when
	 * the address is already taken.
	 */
	public void bind(String ipAddress, int port, BooleanHolder inUse) throws IOException {
		InetSocketAddress endpoint = (ipAddress == null || ipAddress.length() == 0)
				? new InetSocketAddress(port)
				: new InetSocketAddress(InetAddress.getByName(ipAddress), port);
		inUse.setValue(false);
		try {
			if (listen) {
				ServerSocket s = new ServerSocket();
				try {
					s.bind(endpoint);
				} catch (IOException e) {
					s.close();
					throw e;
				}
				serverSocket = s;
			} else {
				localEndpoint = endpoint;
			}
		} catch (BindException e) {
			inUse.setValue(true);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			LogDispatcher.debug("Could not close TCP socket.", e);
		}
	}

	public String getLocalIPAddress() {
		if (serverSocket != null) {
			return serverSocket.getInetAddress().getHostAddress();
		}
		if (socket != null) {
			return socket.getLocalAddress().getHostAddress();
		}
		return localEndpoint == null ? null : localEndpoint.getAddress().getHostAddress();
	}

	public int getLocalPort() {
		if (serverSocket != null) {
			return serverSocket.getLocalPort();
		}
		if (socket != null) {
			return socket.getLocalPort();
		}
		return localEndpoint == null ? 0 : localEndpoint.getPort();
	}

	public String getRemoteIPAddress() {
		return socket == null || socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress();
	}

	public int getRemotePort() {
		return socket == null ? 0 : socket.getPort();
	}

	private static void runAsync(Runnable body) {
		Thread thread = new Thread(body);
		thread.setDaemon(true);
		thread.start();
	}

	/** Accepts one connection. */
	public void acceptAsync(final LoadResult args) {
		final TcpSocket listener = this;
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					Socket accepted = serverSocket.accept();
					if (args.getExceptionCallback() != null) {
						DetailedResult e = new DetailedResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setDetail2(new TcpSocket(accepted, ipv6));
						args.getExceptionCallback().invoke(e);
					}
				} catch (Exception ex) {
					if (args.getErrorCallback() != null) {
						FailureResult e = new FailureResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setException(ex);
						args.getErrorCallback().invoke(e);
					}
				} finally {
					if (args.getSuccessCallback() != null) {
						SuccessResult e = new SuccessResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setSocket(listener);
						args.getSuccessCallback().invoke(e);
					}
				}
			}
		});
	}

	/** Connects to the request's address and port, within its timeout (0: none). */
	public void connect(final TaskRequest args) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = new Socket();
					try {
						if (localEndpoint != null) {
							s.bind(localEndpoint);
						}
						s.connect(new InetSocketAddress(args.getName(), args.getPort()), args.getTimeout());
					} catch (IOException e) {
						s.close();
						throw e;
					}
					socket = s;
					if (args.getSuccessCallback() != null) {
						CodeResult e = new CodeResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setData(args.getData());
						args.getSuccessCallback().invoke(e);
					}
				} catch (Exception ex) {
					if (args.getExceptionCallback() != null) {
						ConnectFailureResult e = new ConnectFailureResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setData(args.getData());
						e.setException(ex);
						e.setFlagged(ex instanceof SocketTimeoutException);
						args.getExceptionCallback().invoke(e);
					}
				} finally {
					if (args.getErrorCallback() != null) {
						StatusResult e = new StatusResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setData(args.getData());
						args.getErrorCallback().invoke(e);
					}
				}
			}
		});
	}

	/** Receives what has arrived, up to 64 KB; the end of the stream is a failure. */
	public void receiveAsync(final RequestResult args) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
					int read = in.read(buffer);
					if (read < 0) {
						throw new IOException("Socket closed.");
					}
					if (args.getExceptionCallback() != null) {
						BytesResult e = new BytesResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setBytes(Arrays.copyOf(buffer, read));
						args.getExceptionCallback().invoke(e);
					}
				} catch (Exception ex) {
					if (args.getErrorCallback() != null) {
						ErrorResult e = new ErrorResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setError(ex);
						args.getErrorCallback().invoke(e);
					}
				} finally {
					if (args.getSuccessCallback() != null) {
						CountResult e = new CountResult();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						args.getSuccessCallback().invoke(e);
					}
				}
			}
		});
	}

	/** Writes all of data before returning. */
	public void send(byte[] data) throws IOException {
		synchronized (sendLock) {
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
		}
	}

	public void sendAsync(final TcpSendArgs args) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					send(args.getData());
					if (args.getSuccessCallback() != null) {
						TcpSendSuccessArgs e = new TcpSendSuccessArgs();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setData(args.getData());
						e.setTimeout(args.getTimeout());
						args.getSuccessCallback().invoke(e);
					}
				} catch (Exception ex) {
					if (args.getFailureCallback() != null) {
						TcpSendFailureArgs e = new TcpSendFailureArgs();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setData(args.getData());
						e.setTimeout(args.getTimeout());
						e.setError(ex);
						args.getFailureCallback().invoke(e);
					}
				} finally {
					if (args.getCompleteCallback() != null) {
						TcpSendCompleteArgs e = new TcpSendCompleteArgs();
						e.setDynamicProperties(args.getDynamicProperties());
						e.setPayload(args.getPayload());
						e.setData(args.getData());
						e.setTimeout(args.getTimeout());
						args.getCompleteCallback().invoke(e);
					}
				}
			}
		});
	}
}
