package app.chat;

/**
 * Accept complete: socket is the listening socket, to accept on again.
 */
public class SuccessResult extends BaseResult {

	private TcpSocket socket;

	public TcpSocket getSocket() {
		return socket;
	}

	public void setSocket(TcpSocket value) {
		socket = value;
	}
}
