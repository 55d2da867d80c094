/*
 * Wraps a java.util.UUID parsed from its canonical text. It offers a nil constant, random creation
 * and a 16-byte form.
 */
package app.chat;

import java.nio.ByteBuffer;
import java.util.UUID;

public class Guid {
	
	public UUID value;
	public static final Guid NIL = new Guid("00000000-0000-0000-0000-000000000000");
	
	public Guid(String text) {
		this.value = UUID.fromString(text);
	}
	
	@Override
	public String toString() {
		return this.value.toString();
	}
	
	/**
	 * Writes the most significant 64 bits first, then the least significant, big-endian as
	 * ByteBuffer defaults. The bytes therefore follow the digit order of the text form.
	 */
	public byte[] toBytes() {
		byte[] bytes = new byte[16];
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.putLong(this.value.getMostSignificantBits());  
		bb.putLong(this.value.getLeastSignificantBits());
		return bb.array();
	}
	
	public static String asString(Guid instance) {
		return instance.toString();
	}
	
	public static Guid random() {
		return new Guid(UUID.randomUUID().toString());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Guid)) {
			return false;
		}
		Guid other = (Guid)obj;
		// Two Guids are equal exactly when their UUID text forms match, which happens exactly when
		// the UUID values match. This keeps equals consistent with hashCode.
		return other.toString().equals(this.toString());
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

}
