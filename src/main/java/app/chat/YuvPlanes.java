/*
 * Splits a planar frame's single data array into Y, U and V buffers: Y gets width*height bytes,
 * and U and V a quarter of that each. For 640x480, Y is 307200 bytes, and U and V are 76800 bytes
 * each, starting at offsets 307200 and 384000.
 */
package app.chat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class YuvPlanes {
	public ByteBuffer yBuffer;
	public ByteBuffer uBuffer;
	public ByteBuffer vBuffer;
	public int width;
	public int height;
	private int ySize;
	private int uSize;
	private int vSize;

	public YuvPlanes(RawVideoFrame frame) {
		this.width = frame.getWidth();
		this.height = frame.getHeight();
		this.ySize = this.width * this.height;
		this.uSize = this.ySize / 4;
		this.vSize = this.uSize;

		this.yBuffer = ByteBuffer.allocate(this.ySize);
		this.uBuffer = ByteBuffer.allocate(this.uSize);
		this.vBuffer = ByteBuffer.allocate(this.vSize);

		fillPlanes(frame);
	}

	/**
	 * Sizes are fixed at construction, so a later frame is read with them whatever its own
	 * dimensions; an array too short makes put throw IndexOutOfBoundsException.
	 */
	public void fillPlanes(RawVideoFrame frame) {
		byte[] buffer = frame.getPlanes()[0].getData();
		this.yBuffer.put(buffer, 0, this.ySize);
		((Buffer) this.yBuffer).position(0);
		this.uBuffer.put(buffer, this.ySize, this.uSize);
		((Buffer) this.uBuffer).position(0);
		this.vBuffer.put(buffer, this.ySize + this.uSize, this.vSize);
		((Buffer) this.vBuffer).position(0);
	}
}
