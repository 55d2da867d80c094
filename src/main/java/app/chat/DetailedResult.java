package app.chat;

/**
 * Accept success: detail2 is the accepted connection.
 */
public class DetailedResult extends BaseResult {

	private TcpSocket detail2;

	public TcpSocket getDetail2() {
		return detail2;
	}

	public void setDetail2(TcpSocket value) {
		detail2 = value;
	}
}
