package fm.icelink;

import app.chat.Strings;

class STUNDontFragmentAttribute extends STUNAttribute {

	/**
	 * Decodes a don't fragment attribute.
	 * @param data Don't fragment data.
	 * @return A don't fragment attribute.
	 */
	public static STUNDontFragmentAttribute fromValueBytes(byte[] data) {
		
		// The input is ignored, so a value of any length decodes to the same attribute.
		return new STUNDontFragmentAttribute();
		
	}
	
	@Override
	byte[] getValueBytes() {
		
		// Empty value: the attribute carries meaning by being present.
		return new byte[0];
		
	}
	
	/**
	 * Creates a don't fragment attribute.
	 */
	public STUNDontFragmentAttribute() { }
	
	@Override
	public String toString() {
		
		return Strings.format("DONT-FRAGMENT");
		
	}
	
}
