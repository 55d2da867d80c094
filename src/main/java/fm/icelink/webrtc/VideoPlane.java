package fm.icelink.webrtc;

import app.chat.ArrayHelper;
import app.chat.DynamicObject;

/**
 * Contains the bytes for a single plane within a video frame.
 */
public class VideoPlane extends DynamicObject {

	private byte[] _data;

	/**
	 * Gets the data buffer.
	 */
	public byte[] getData() {

		return _data;
	}

	/**
	 * Sets the data buffer.
	 */
	public void setData(byte[] value) {

		_data = value;
	}

	private int _index;

	/**
	 * Gets the plane starting index.
	 */
	public int getIndex() {

		return _index;
	}

	/**
	 * Sets the plane starting index.
	 */
	public void setIndex(int value) {

		_index = value;
	}

	private int _length;

	/**
	 * Gets the length of the plane.
	 */
	public int getLength() {

		return _length;
	}

	/**
	 * Sets the length of the plane.
	 */
	public void setLength(int value) {

		_length = value;
	}

	private int _stride;

	/**
	 * Gets the stride of the plane.
	 */
	public int getStride() {

		return _stride;
	}

	/**
	 * Sets the stride of the plane.
	 */
	public void setStride(int value) {

		_stride = value;
	}

	/**
	 * Initializes a new video plane covering the whole data buffer.
	 * @param stride The stride of the plane.
	 */
	public VideoPlane(byte[] data, int stride) {

		// Covers the whole buffer: index 0 and length equal to the array length.
		this(data, stride, 0, ArrayHelper.length(data));
	}

	/**
	 * Initializes a new video plane with a stride of zero.
	 * @param index The index of the plane.
	 * @param length The length of the plane.
	 */
	public VideoPlane(byte[] data, int index, int length) {

		// Note the order: here index and length follow data directly, while the four-argument form
		// puts stride before them.
		this(data, 0, index, length);
	}

	/**
	 * Initializes a new video plane.
	 * @param stride The stride of the plane.
	 * @param index The index of the plane.
	 * @param length The length of the plane.
	 */
	public VideoPlane(byte[] data, int stride, int index, int length) {

		// Prepare parameters.
		VideoPlane __this = this;

		__this.setData(data);
		__this.setIndex(index);
		__this.setStride(stride);
		__this.setLength(length);
	}

	/**
	 * Initializes a new video plane covering the whole data buffer.
	 */
	public VideoPlane(byte[] data) {

		// Whole buffer with a stride of 0.
		this(data, 0, ArrayHelper.length(data));
	}
}
