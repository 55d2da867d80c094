/*
 * Factory that HttpTransferProvider installs when none is set. It builds the default transfer and
 * returns null if construction throws.
 */
package app.chat;

final class DefaultTransferSupplier extends MulticastFunction<HttpTransfer> {
	
	@Override
	public HttpTransfer invoke() {
		return createTransfer();
	}
	
	public HttpTransfer createTransfer() {
		HttpTransfer r = null;
		try {
			r = HttpTransferProvider.createDefault();
		} catch (Exception ex) {
			
		}
		return r;
	}

}
