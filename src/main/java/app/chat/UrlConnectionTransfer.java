/*
 * Implements HttpTransfer over HttpURLConnection. createConnection configures a connection from
 * the request and lets the request's connection hook adjust it. performRequest writes any byte
 * body, reads the status, headers and body (undoing gzip or deflate), fires the response hook and
 * disconnects. Async calls run performRequest on a cached thread pool through AsyncTransferTask.
 * The text variants first encode bodyText to UTF-8 into the request's body, then decode the
 * response body into statusText; the async text path parks the caller's callback under
 * textCallbackKey for completeTextAsync.
 */
package app.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class UrlConnectionTransfer extends HttpTransfer {
	
	/**
	 * Kept separate from HttpTransfer's callbackKey so that both layers can hold a callback on the
	 * same request. With executeAsync on a bodyless request, the chain runs
	 * TransferDeliveryCallback, then completeTextAsync, then BodylessRequestRelay, then
	 * completeAsync, then the caller.
	 */
	private String textCallbackKey = "fm.httpWebRequestTransfer.sendTextAsync.callback";
	/**
	 * A cached pool reuses idle threads and adds new ones as needed, so concurrent async requests
	 * do not queue behind one another.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	
	public static String getPlatform() {
		return "java";
	}
	
	private static HttpURLConnection createConnection(HttpRequest request) throws IOException {
		// Proxy.NO_PROXY makes the connection bypass any system proxy.
		HttpURLConnection connection = (HttpURLConnection)new URL(ServerOverride.url(request.getUrl())).openConnection(Proxy.NO_PROXY);
		// POST is set first so that a method with no matching case keeps POST.
		connection.setRequestMethod("POST");
		switch (request.getMethod()) {
			case Delete: {
				connection.setRequestMethod("DELETE");
				break;
			}
			case Get: {
				connection.setRequestMethod("GET");
				break;
			}
			case Head: {
				connection.setRequestMethod("HEAD");
				break;
			}
			case Patch: {
				connection.setRequestMethod("PATCH");
				break;
			}
			case Post: {
				connection.setRequestMethod("POST");
				break;
			}
			case Put: {
				connection.setRequestMethod("PUT");
				break;
			}
		}
		for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
			connection.setRequestProperty(entry.getKey(),entry.getValue());
		}
		// Set after the caller's headers, so it replaces any Accept-Encoding they supplied; the
		// decoding below handles both encodings offered.
		connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
		// The same value bounds connecting and each read, so with the default 15000 either phase
		// may wait up to 15 seconds.
		connection.setConnectTimeout(request.getTimeoutMillis());
		connection.setReadTimeout(request.getTimeoutMillis());
		connection.setUseCaches(false);
		connection.setDoInput(true);
		// Output is enabled only with a byte body; bodyText alone sends nothing unless the text
		// path has already encoded it into body.
		if (request.getBody() != null) {
			connection.setDoOutput(true);
		}
		// The hook runs after every other setting, so it can see and override them before any data
		// is sent.
		if (request.getConnectionCallback() != null) {
			ConnectionEvent evt = new ConnectionEvent();
			evt.setTag(request.getTag());
			evt.setConnection(connection);
			evt.setRequest(request);
			request.getConnectionCallback().invoke(evt);
		}
		return connection;
	}
	
	@Override
	public HttpTransferResponse performRequest(HttpRequest request) throws IOException {
		HttpTransferResponse response = new HttpTransferResponse(request);
		HttpURLConnection connection = UrlConnectionTransfer.createConnection(request);
		try {
			if (request.getBody() != null) {
				OutputStream os = connection.getOutputStream();
				try {
					os.write(request.getBody());
					os.flush();
				} finally {
					os.close();
				}
			}
			InputStream stream = null;
			try {
				// For a status of 400 or above, getInputStream throws, so the error stream is read
				// instead to keep the server's error body. The outer catch leaves stream null if
				// that also fails.
				try {
					stream = connection.getInputStream();
				} catch (IOException e) {
					stream = connection.getErrorStream();
				}
			} catch (Exception e) {
				
			}
			if (stream != null) {
				String encoding = connection.getContentEncoding();
				if ("gzip".equalsIgnoreCase(encoding)) {
					stream = new GZIPInputStream(stream);
				} else if ("deflate".equalsIgnoreCase(encoding)) {
					// Passing true selects raw deflate data, with no zlib header or checksum.
					Inflater inflater = new Inflater(true);
					stream = new InflaterInputStream(stream, inflater);
				}
			}
			response.setStatusCode(connection.getResponseCode());
			// Index 0 of HttpURLConnection's headers usually holds the status line with a null
			// key, which is stored here under a null key. The loop ends at the first index where
			// both key and value are null.
			int i = 0;
			while (true) {
				String key = connection.getHeaderFieldKey(i);
				String value = connection.getHeaderField(i);
				if (key == null && value == null) {
					break;
				}
				response.getHeaders().put(key,value);
				i++;
			}
			ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
			if (stream != null) {
				try {
					// Each read returns at most 16384 bytes, so a 40000-byte body needs at least
					// three reads.
					byte[] buffer = new byte[16384];
					int bytes;
					while ((bytes=stream.read(buffer, 0, buffer.length)) != -1) {
						bodyStream.write(buffer,0,bytes);
					}
					bodyStream.flush();
				} finally {
					stream.close();
				}
			}
			// With no stream the body is an empty array, not null, so the text paths still decode
			// it, to an empty string.
			response.setBody(bodyStream.toByteArray());
			if (request.getResponseCallback() != null) {
				ResponseEvent evt = new ResponseEvent();
				evt.setTag(request.getTag());
				evt.setConnection(connection);
				evt.setRequest(request);
				request.getResponseCallback().invoke(evt);
			}
			return response;
		} finally {
			// disconnect runs on every exit, including thrown ones, and only after the response
			// hook has had its chance to inspect the connection.
			connection.disconnect();
		}
	}
	
	@Override
	public void performRequestAsync(HttpRequest request, ConsumerChain<HttpTransferResponse> callback) {
		// Returns at once; the callback runs later on a pool thread. The Future from submit is
		// dropped, so errors reach the caller only through the response that AsyncTransferTask
		// builds.
		executor.submit(new AsyncTransferTask(this,this,request,callback));
	}
	
	@Override
	public HttpTransferResponse performTextRequest(HttpRequest request) throws IOException {
		if (request.getBodyText() != null) {
			// The encoded text replaces any byte body on the request itself, so if the request is
			// executed again it takes the byte path.
			byte[] body = Utf8Codec.create().encode(request.getBodyText());
			request.setBody(body);
		}
		HttpTransferResponse response = performRequest(request);
		// Only a Content-Type value exactly equal to application/octet-stream skips decoding; a
		// value with parameters or different letter case is decoded. The key lookup is
		// case-sensitive against the header names the connection reported.
		if (response.getBody() != null && !"application/octet-stream".equals(response.getHeaders().get("Content-Type"))) {
			try {
				String text = Utf8Codec.create().decode(response.getBody(), 0, response.getBody().length);
				response.setStatusText(text);
			} catch (Exception ex) {
				
			}
		}
		return response;
	}
	
	@Override
	public void performTextRequestAsync(HttpRequest request, ConsumerChain<HttpTransferResponse> callback) {
		if (request.getBodyText() != null) {
			byte[] body = Utf8Codec.create().encode(request.getBodyText());
			request.setBody(body);
		}
		// Stored before dispatch because the pool thread may finish and call completeTextAsync
		// before this method returns.
		request.setDynamicValue(textCallbackKey,callback);
		this.performRequestAsync(request,new TransferDeliveryCallback(this,this));
	}
	
	void completeTextAsync(HttpTransferResponse response) {
		ConsumerChain<HttpTransferResponse> callback = null;
		// The callback is read from the request rather than from a field, so one transfer can
		// serve many requests at once.
		callback = (ConsumerChain<HttpTransferResponse>)response.getRequest().getDynamicValue(this.textCallbackKey);
		// Applies the same decoding rule as performTextRequest, on the pool thread, before the
		// caller sees the response.
		if (response.getBody() != null && !"application/octet-stream".equals(response.getHeaders().get("Content-Type"))) {
			try {
				String text = Utf8Codec.create().decode(response.getBody(), 0, response.getBody().length);
				response.setStatusText(text);
			} catch (Exception ex) {
				
			}
		}
		callback.invoke(response);
	}

}
