package fm.icelink.webrtc;

import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.DynamicObject;
import app.chat.HashMapUtil;
import app.chat.Holder;

/**
 * A video frame holding width, height, rotation, one or more planes, optional links to earlier
 * frames, and a per-codec cache of encoded bytes.
 */
public class VideoBuffer extends DynamicObject  {
	
	/**
	 * Creates a black video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createBlack(int width, int height)
	{
		return createCustom(width, height, 0, 0, 0);
	}
	
	/**
	 * Creates a blue video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createBlue(int width, int height)
	{
		return createCustom(width, height, 0, 0, 255);
	}
	
	/**
	 * Creates a video buffer from custom RGB components.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @param red Red value.
	 * @param green Green value.
	 * @param blue Blue value.
	 * @return The video buffer.
	 */
	public static VideoBuffer createCustom(int width, int height, int red, int green, int blue)
	{
		// Three bytes per pixel with no row padding. For example, 640 by 480 gives 921,600 bytes.
		byte[] data = new byte[width * height * 3];
		int dataIndex = 0;
		
		// The cast keeps only the low 8 bits. So 255 is stored as the signed byte -1 with the same
		// bits, and a value such as 256 wraps to 0.
		byte bRed = (byte)red;
		byte bGreen = (byte)green;
		byte bBlue = (byte)blue;
		
		for (int i = 0; i < width * height; i++) {
			// Byte order follows ByteArrays.isLittleEndian(): blue, green, red per pixel when it
			// is true, otherwise red, green, blue.
			if (ByteArrays.isLittleEndian()) {
				data[dataIndex++] = bBlue;
				data[dataIndex++] = bGreen;
				data[dataIndex++] = bRed;
			}
			else {
				data[dataIndex++] = bRed;
				data[dataIndex++] = bGreen;
				data[dataIndex++] = bBlue;
			}
		}
		
		// The constructor rejects odd dimensions, but only after the pixel array has already been
		// filled.
		return new VideoBuffer(width, height, new VideoPlane(data));
	}
	
	/**
	 * Creates a cyan video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createCyan(int width, int height)
	{
		return createCustom(width, height, 0, 255, 255);
	}
	
	/**
	 * Creates a dark blue video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createDarkBlue(int width, int height)
	{
		return createCustom(width, height, 0, 0, 128);
	}

	/**
	 * Creates a dark green video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createDarkGreen(int width, int height)
	{
		return createCustom(width, height, 0, 128, 0);
	}

	/**
	 * Creates a dark red video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createDarkRed(int width, int height)
	{
		return createCustom(width, height, 128, 0, 0);
	}

	/**
	 * Creates a gray video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createGray(int width, int height)
	{
		return createCustom(width, height, 128, 128, 128);
	}

	/**
	 * Creates a green video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createGreen(int width, int height)
	{
		return createCustom(width, height, 0, 255, 0);
	}

	/**
	 * Creates a magenta video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createMagenta(int width, int height)
	{
		return createCustom(width, height, 255, 0, 255);
	}

	/**
	 * Creates an olive video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createOlive(int width, int height)
	{
		return createCustom(width, height, 128, 128, 0);
	}

	/**
	 * Creates a purple video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createPurple(int width, int height)
	{
		return createCustom(width, height, 128, 0, 128);
	}

	/**
	 * Creates a red video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createRed(int width, int height)
	{
		return createCustom(width, height, 255, 0, 0);
	}

	/**
	 * Creates a teal video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createTeal(int width, int height)
	{
		return createCustom(width, height, 0, 128, 128);
	}

	/**
	 * Creates a white video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createWhite(int width, int height)
	{
		return createCustom(width, height, 255, 255, 255);
	}

	/**
	 * Creates a yellow video buffer.
	 * 
	 * @param width The width.
	 * @param height The height.
	 * @return The video buffer.
	 */
	public static VideoBuffer createYellow(int width, int height)
	{
		return createCustom(width, height, 255, 255, 0);
	}
	
	private HashMap<String, byte[]> _encodedData;
	
	/**
	 * Encodes once per codec key and caches the result. Later calls return the cached bytes even
	 * if the planes have since changed. A null result is not cached, so the next call encodes
	 * again.
	 */
	byte[] encode(VideoCodec codec) {
		Holder<byte[]> value = new Holder<byte[]>(null);
		boolean hasKey = HashMapUtil.getInto(_encodedData, codec.getKey(), value);
		byte[] encodedData = value.getValue();
		if (!hasKey) {
			encodedData = codec.encodeInternal(this);
			if (encodedData != null) {
				HashMapUtil.asMap(_encodedData).put(codec.getKey(), encodedData);
			}
		}
		return encodedData;
	}

	/**
	 * Reads the cache only and never encodes. Null means this buffer has no cached entry for the
	 * key.
	 */
	byte[] getEncodedData(String codecKey) {
		Holder<byte[]> value = new Holder<byte[]>(null);
		boolean hasKey = HashMapUtil.getInto(_encodedData, codecKey, value);
		byte[] encodedData = value.getValue();
		if (!hasKey) {
			encodedData = null;
		}
		return encodedData;
	}

	private int _height;
	
	/**
	 * Gets the height of the video buffer.
	 * 
	 * @return The height of the video buffer.
	 */
	public int getHeight() {
		return _height;
	}
	
	private VideoPlane[] _planes;
	
	/**
	 * Gets the primary plane of the video buffer.
	 * <br/><br/>To access all planes, use function <c>getPlanes</c>.
	 * 
	 * @return The primary plane of the video buffer.
	 */
	public VideoPlane getPlane() {
		// A null or empty plane array yields null instead of throwing.
		if (_planes == null || ArrayHelper.length(_planes) == 0) {
			return null;
		}
		else {
			return _planes[0];
		}
	}
	
	/**
	 * Gets all planes of the video buffer.
	 * 
	 * @return The planes of the video buffer.
	 */
	public VideoPlane[] getPlanes() {
		return _planes;
	}
	
	private VideoBuffer[] _previousBuffers;
	
	/**
	 * Gets the first previous buffer for this video buffer, 
	 * corresponding to the previous video frame.
	 * <br/><br/>To access all previous
	 * buffers, use function <c>getPreviousBuffers</c>.
	 * 
	 * @return The previous video buffer for this video buffer.
	 */
	public VideoBuffer getPreviousBuffer() {
		if (getPreviousBuffers() == null || ArrayHelper.length(getPreviousBuffers()) == 0) {
			return null;
		}
		else {
			return getPreviousBuffers()[0];
		}
	}
	
	/**
	 * Gets all previous buffers for this video buffer.
	 * 
	 * @return The previous video buffers for this video buffer.
	 */
	public VideoBuffer[] getPreviousBuffers() {
		return _previousBuffers;
	}
	
	private int _rotate;
	
	/**
	 * Gets the rotate of the video buffer.
	 * 
	 * @return The rotate of the video buffer.
	 */
	public int getRotate() {
		return _rotate;
	}
	
	private int _width;
	
	/**
	 * Gets the width of the video buffer.
	 * 
	 * @return The width of the video buffer.
	 */
	public int getWidth() {
		return _width;
	}
	
	/**
	 * Sets the height of the video buffer.
	 * 
	 * @param value The height of the video buffer.
	 */
	public void setHeight(int value) {
		_height = value;
	}
	
	/**
	 * Sets the primary plane of the video buffer as the only plane.
	 * A null value is ignored.
	 * 
	 * @param value The primary plane of the video buffer.
	 */
	public void setPlane(VideoPlane value) {
		// A null value leaves the current planes untouched. Any other value replaces all of them.
		if (value != null) {
			_planes = new VideoPlane[] {
				value
			};
		}
	}
	
	/**
	 * Sets all planes of the video buffer.
	 * 
	 * @param value The planes of the video buffer.
	 */
	public void setPlanes(VideoPlane[] value) {
		_planes = value;
	}
	
	/**
	 * Sets the first previous buffer for this video buffer, 
	 * corresponding to the previous video frame.
	 * <br/><br/>To set all previous
	 * buffers, use function <c>setPreviousBuffers</c>.
	 * 
	 * @param value The previous video buffer for this video buffer.
	 */
	public void setPreviousBuffer(VideoBuffer value) {
		// Null clears every previous buffer, not just the first.
		if (value == null) {
			setPreviousBuffers(null);
		}
		else {
			setPreviousBuffers(new VideoBuffer[] {
				value
			});
		}
	}
	
	/**
	 * Sets all previous buffers for this video buffer.
	 * 
	 * @param value The previous video buffers for this video buffer.
	 */
	public void setPreviousBuffers(VideoBuffer[] value) {
		_previousBuffers = value;
	}
	
	/**
	 * Sets the rotation of the video buffer.
	 * 
	 * @param value The rotation of the video buffer.
	 */
	public void setRotate(int value) {
		_rotate = value;
	}
	
	/**
	 * Sets the width of the video buffer.
	 * 
	 * @param value The width of the video buffer.
	 */
	public void setWidth(int value) {
		_width = value;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param width Width of buffer.
	 * @param height Height of buffer.
	 * @param rotate Rotation of buffer.
	 * @param plane The primary plane of the video.
	 */
	public VideoBuffer(int width, int height, int rotate, VideoPlane plane) {
		// A null plane gives a one-element array holding null, so getPlanes has length 1 while
		// getPlane returns null.
		this(width, height, rotate, new VideoPlane[] {
			plane
		});
	}
	
	/**
	 * Constructor.
	 * 
	 * @param width Width of buffer.
	 * @param height Height of buffer.
	 * @param rotate Rotation of buffer.
	 * @param planes Planes of buffer.
	 */
	public VideoBuffer(int width, int height, int rotate, VideoPlane[] planes) {
		_encodedData = new HashMap<String, byte[]>();
	
		// Both dimensions must be even: 640 passes, 641 throws, and zero passes. The check runs
		// only here, since setWidth and setHeight store any value.
		if (width % 2 != 0) {
			// sneakyThrow raises the checked Exception without a throws clause. The throw keyword
			// only tells the compiler that this branch ends.
			throw sneakyThrow(new Exception("Video width must be divisible by 2."));
		}
		if (height % 2 != 0) {
			throw sneakyThrow(new Exception("Video height must be divisible by 2."));
		}
		
		setWidth(width);
		setHeight(height);
		setRotate(rotate);
		setPlanes(planes);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param width Width of buffer.
	 * @param height Height of buffer.
	 * @param plane The primary plane of the video.
	 */
	public VideoBuffer(int width, int height, VideoPlane plane) {
		this(width, height, 0, new VideoPlane[] {
			plane
		});
	}
	
	/**
	 * Constructor.
	 * 
	 * @param width Width of buffer.
	 * @param height Height of buffer.
	 * @param planes Planes of buffer.
	 */
	public VideoBuffer(int width, int height, VideoPlane[] planes) {
		this(width, height, 0, planes);
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original exception is thrown unchanged.
		// The declared return value is never produced.
		throw (T) thrown;
	}

}
