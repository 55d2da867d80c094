package fm.icelink;

import app.chat.ByteArrays;
import app.chat.LongFormatter;
import app.chat.Strings;

/**
 * Same value layout as the ICE controlled attribute; only the label in toString differs.
 */
class STUNIceControllingAttribute extends STUNAttribute {

	/**
	 * Decodes an ICE controlling attribute.
	 * @param data ICE controlling data.
	 * @return An ICE controlling attribute.
	 */
	public static STUNIceControllingAttribute fromValueBytes(byte[] data) {
		
		STUNIceControllingAttribute attribute = new STUNIceControllingAttribute();
		// The tie-breaker is read as a long from offset 0, the form getValueBytes writes, so a
		// value survives a round trip.
		attribute.setValue(ByteArrays.readLongBE(data, 0));
		return attribute;
		
	}
	
	private long _value;
	
	/**
	 * Gets value of the attribute.
	 * @return Value of the attribute.
	 */
	public long getValue() {
		
		return _value;
		
	}
	
	@Override
	byte[] getValueBytes() {
		
		return ByteArrays.longToBytesBE((long)getValue());
		
	}
	
	/**
	 * Sets value of the attribute.
	 * @param value Value of the attribute.
	 */
	public void setValue(long value) {
		
		_value = value;
		
	}
	
	/**
	 * Used only by fromValueBytes, which sets the value right after construction.
	 */
	private STUNIceControllingAttribute() { }
	
	/**
	 * Creates a new STUN ICE controlling attribute.
	 * @param tieBreaker Tie-breaker value.
	 */
	public STUNIceControllingAttribute(long tieBreaker) {
		
		setValue(tieBreaker);
		
	}
	
	@Override
	public String toString() {
		
		return Strings.format("ICE-CONTROLLING {0}", LongFormatter.format(Long.valueOf(getValue())));
		
	}
	
}
