package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.IntegerStrings;
import app.chat.Strings;

class STUNDataAttribute extends STUNAttribute {

	/**
	 * Decodes a data attribute.
	 * @param data Data.
	 * @return A data attribute.
	 */
	public static STUNDataAttribute fromValueBytes(byte[] data) {
		
		STUNDataAttribute attribute = new STUNDataAttribute();
		// The array is kept by reference, not copied, so later changes by the caller show in the
		// attribute.
		attribute.setData(data);
		return attribute;
		
	}
	
	private byte[] _data;
	
	/**
	 * Gets the data of the attribute.
	 * @return Data of the attribute.
	 */
	public byte[] getData() {
		
		return _data;
		
	}
	
	@Override
	byte[] getValueBytes() {
		
		// Returns the stored array itself, so editing the encoded bytes also changes this
		// attribute's data.
		return getData();
		
	}
	
	/**
	 * Sets the data of the attribute.
	 * @param value Data of the attribute.
	 */
	public void setData(byte[] value) {
		
		_data = value;
		
	}
	
	private STUNDataAttribute() { }
	
	/**
	 * Creates a new STUN data attribute.
	 * @param data Data.
	 */
	public STUNDataAttribute(byte[] data) {
		
		setData(data);
		
	}
	
	@Override
	public String toString() {
		
		return Strings.format("DATA ({0} bytes)", IntegerStrings.integerToString(ArrayHelper.length(getData())));
		
	}
	
}
