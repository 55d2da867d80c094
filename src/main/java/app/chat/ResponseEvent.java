/*
 * Event passed to a request's response callback after the body has been read and before the
 * connection is disconnected. It carries the connection, the request and the tag.
 */
package app.chat;

import java.net.URLConnection;

public class ResponseEvent {
	
	private HttpRequest request;
	private URLConnection connection;
	private Object tag;
	
	public void setRequest(HttpRequest request) {
		this.request = request;
	}
	
	public void setConnection(URLConnection connection) {
		this.connection = connection;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}

}
