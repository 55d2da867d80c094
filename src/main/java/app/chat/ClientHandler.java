package app.chat;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket (RFC 6455) client session on Java-WebSocket. open connects and raises the
 * callbacks of its ConnectionSettings; send writes one frame and, when the frame has a timeout,
 * fails the stream if no frame comes back in time.
 */
public class ClientHandler {
	private static Timer timer = new Timer("fm.websocket.timeout", true);

	private String url;
	private ConnectionSettings settings;
	private WebSocketClient socket;
	private TimerTask pendingTimeout;
	private boolean opened;
	private boolean failed;
	private Exception lastError;
	private Object lock = new Object();

	public ClientHandler(String url) {
		this.url = url;
	}

	/**
	 * Connects without blocking. The open ends in exactly one of the progress (opened) or error
	 * (could not open) callbacks.
	 */
	public void open(ConnectionSettings settings) throws Exception {
		this.settings = settings;
		HashMap<String, String> headers = (settings.getHeaders() == null) ? new HashMap<String, String>() : settings.getHeaders();
		if (settings.getCompleteCallback() != null) {
			ConnectionEvent e = new ConnectionEvent();
			e.setTag(settings.getPayload());
			settings.getCompleteCallback().invoke(e);
		}
		socket = new WebSocketClient(new URI(ServerOverride.url(url)), new Draft_6455(), headers, settings.getConnectTimeout()) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				handleOpen();
			}

			@Override
			public void onMessage(String message) {
				handleFrame(message, null);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] body = new byte[bytes.remaining()];
				bytes.get(body);
				handleFrame(null, body);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				handleClose(Strings.format("WebSocket closed ({0}). {1}", IntegerStrings.integerToString(Integer.valueOf(code)), reason));
			}

			@Override
			public void onError(Exception ex) {
				lastError = ex;
			}
		};
		socket.setConnectionLostTimeout(0);
		socket.connect();
	}

	/**
	 * Sends a text frame, or a binary frame when the message has no text.
	 */
	public void send(ByteResponse message) throws Exception {
		if (socket == null || !socket.isOpen()) {
			throw new Exception("WebSocket is not open.");
		}
		synchronized (lock) {
			cancelTimeout();
			if (message.getTimeout() > 0) {
				pendingTimeout = new TimerTask() {
					@Override
					public void run() {
						fail(new Exception("WebSocket request timed out."));
						close();
					}
				};
				timer.schedule(pendingTimeout, message.getTimeout());
			}
		}
		if (message.getContentType() != null) {
			socket.send(message.getContentType());
		} else {
			socket.send(message.getBody());
		}
	}

	/**
	 * Sends a queued frame.
	 */
	void sendRequest(ResponseConfig config) throws Exception {
		send(config.getMessage());
	}

	/**
	 * Opens the session with the settings passed as state, once the host name has resolved to
	 * addresses; with none, the open fails.
	 */
	void sendMessage(String[] addresses, Object state) throws Exception {
		ConnectionSettings s = (ConnectionSettings) state;
		if (addresses == null || ArrayHelper.length(addresses) == 0) {
			this.settings = s;
			failOpen(new Exception(Strings.format("Could not resolve {0}.", url)));
			return;
		}
		open(s);
	}

	public void close() {
		WebSocketClient s = socket;
		if (s != null) {
			s.close();
		}
	}

	private void handleOpen() {
		synchronized (lock) {
			opened = true;
		}
		if (settings.getResponseCallback() != null) {
			ResponseEvent e = new ResponseEvent();
			e.setTag(settings.getPayload());
			settings.getResponseCallback().invoke(e);
		}
		if (settings.getProgressCallback() != null) {
			SettingsHolder e = new SettingsHolder();
			e.setPayload(settings.getPayload());
			settings.getProgressCallback().invoke(e);
		}
	}

	private void handleFrame(String text, byte[] body) {
		synchronized (lock) {
			cancelTimeout();
		}
		if (settings.getSuccessCallback() != null) {
			BodyResult e = new BodyResult();
			e.setContentType(text);
			e.setBody(body);
			settings.getSuccessCallback().invoke(e);
		}
	}

	private void handleClose(String reason) {
		boolean wasOpen;
		synchronized (lock) {
			cancelTimeout();
			wasOpen = opened;
		}
		Exception ex = (lastError != null) ? lastError : new Exception(reason);
		if (wasOpen) {
			fail(ex);
		} else {
			failOpen(ex);
		}
	}

	/**
	 * Raises the stream failure once per session.
	 */
	private void fail(Exception ex) {
		synchronized (lock) {
			if (failed) {
				return;
			}
			failed = true;
		}
		if (settings.getRedirectCallback() != null) {
			ExceptionDetails e = new ExceptionDetails();
			e.setException(ex);
			settings.getRedirectCallback().invoke(e);
		}
	}

	private void failOpen(Exception ex) {
		synchronized (lock) {
			if (failed) {
				return;
			}
			failed = true;
		}
		if (settings.getErrorCallback() != null) {
			ErrorDetails e = new ErrorDetails();
			e.setException(ex);
			settings.getErrorCallback().invoke(e);
		}
	}

	private void cancelTimeout() {
		if (pendingTimeout != null) {
			pendingTimeout.cancel();
			pendingTimeout = null;
		}
	}
}
