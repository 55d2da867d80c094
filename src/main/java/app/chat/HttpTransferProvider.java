/*
 * Hands out transfers through a replaceable static factory. create installs
 * DefaultTransferSupplier on first use when no factory is set. It falls back to a new
 * UrlConnectionTransfer whenever the factory yields null, so create never returns null.
 */
package app.chat;

public class HttpTransferProvider {
	
	private static MulticastFunction<HttpTransfer> factory;
	
	static HttpTransfer createDefault() {
		return new UrlConnectionTransfer();
	}
	
	public static MulticastFunction<HttpTransfer> getFactory() {
		return factory;
	}
	
	public static HttpTransfer create() {
		if (HttpTransferProvider.getFactory() == null) {
			HttpTransferProvider.setFactory(new DefaultTransferSupplier());
		}
		HttpTransfer transfer = HttpTransferProvider.getFactory().invoke();
		if (transfer == null) {
			transfer = HttpTransferProvider.createDefault();
		}
		return transfer;
	}
	
	public static void setFactory(MulticastFunction<HttpTransfer> factory) {
		HttpTransferProvider.factory = factory;
	}

}
