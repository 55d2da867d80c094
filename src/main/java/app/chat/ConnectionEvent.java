/*
 * Event passed to a request's connection callback once the connection is configured but before any
 * body is written. It carries the connection, the request and the tag.
 */
package app.chat;

import java.net.URLConnection;

public class ConnectionEvent {
	
	private URLConnection connection;
	private HttpRequest request;
	private Object tag;
	
	public void setConnection(URLConnection connection) {
		this.connection = connection;
	}
	
	public void setRequest(HttpRequest request) {
		this.request = request;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}

}
