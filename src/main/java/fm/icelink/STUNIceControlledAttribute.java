package fm.icelink;

import app.chat.ByteArrays;
import app.chat.LongFormatter;
import app.chat.Strings;

class STUNIceControlledAttribute extends STUNAttribute {

	/**
	 * Decodes an ICE controlled attribute.
	 * @param data ICE controlled data.
	 * @return An ICE controlled attribute.
	 */
	public static STUNIceControlledAttribute fromValueBytes(byte[] data) {
		
		STUNIceControlledAttribute attribute = new STUNIceControlledAttribute();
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
	private STUNIceControlledAttribute() { }
	
	/**
	 * Creates a new STUN ICE controlled attribute.
	 * @param tieBreaker Tie-breaker value.
	 */
	public STUNIceControlledAttribute(long tieBreaker) {
		
		setValue(tieBreaker);
		
	}
	
	@Override
	public String toString() {
		
		// Shows the tie-breaker so that logs can show which side holds which value.
		return Strings.format("ICE-CONTROLLED {0}", LongFormatter.format(Long.valueOf(getValue())));
		
	}
	
}
