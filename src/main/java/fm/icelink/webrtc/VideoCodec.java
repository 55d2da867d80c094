package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.Strings;

/**
 * Contains a Video codec.
 */
public abstract class VideoCodec extends Codec {

	/**
	 * Clock rate used when initialize() is called without one.
	 */
	private static int __captureClockRate = 90000;

	/**
	 * Creates a codec key for the specified encoding name and clock rate.
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @returns A codec key for the specified encoding name and clock rate.
	 */
	public static String createKey(String encodingName, int clockRate) {

		// For example, "vp8" and 90000 give "VP8:90000". The name is upper-cased so keys match
		// regardless of case.
		return Strings.format("{0}:{1}", Strings.toUpper(encodingName),
				IntegerStrings.integerToString(clockRate));
	}

	public static int getCaptureClockRate() {

		return VideoCodec.__captureClockRate;
	}

	/**
	 * Decodes a video frame.
	 */
	public abstract VideoBuffer decode(byte[] data);

	VideoBuffer decodeInternal(byte[] data) {

		// Prepare parameters.
		VideoCodec __this = this;

		if (!__this.__destroying) {

			__this.__decoding = true;

			try {

				// Destroying is checked again after __decoding is set. This catches a destroy that
				// began between the first check and setting the flag.
				if (!__this.__destroying) {

					return VideoCodec.this.decode(data);
				}

				return null;
			}
			catch (Exception __ex__) {

				// Log the error.
				LogDispatcher.error(
						Strings.format("Could not decode video frame ({0}).",
								__this.getKey()), __ex__);

				// Decode failures are logged with the codec key and reported as null, the same
				// result as when the codec is being destroyed.
				return null;
			} // Finished.
			finally {

				// Cleared in finally so the flag drops even when decode throws.
				__this.__decoding = false;
			}
		}

		return null;
	}

	/**
	 * Encodes a video frame.
	 */
	public abstract byte[] encode(VideoBuffer buffer);

	byte[] encodeInternal(VideoBuffer buffer) {

		// Prepare parameters.
		VideoCodec __this = this;

		if (!__this.__destroying) {

			__this.__encoding = true;

			try {

				// Same double check as decodeInternal, around __encoding.
				if (!__this.__destroying) {

					return VideoCodec.this.encode(buffer);
				}

				return null;
			}
			catch (Exception __ex__) {

				// Log the error.
				LogDispatcher.error(Strings.format("Could not encode video frame ({0}).",
						__this.getKey()), __ex__);

				return null;
			} // Finished.
			finally {

				__this.__encoding = false;
			}
		}

		return null;
	}

	/**
	 * Gets whether the decoder wants a key frame.
	 */
	public abstract boolean decoderNeedsKeyFrame();

	/**
	 * Depacketizes an RTP packet.
	 */
	public abstract byte[] depacketize(RTPPacket packet);

	/**
	 * Gets the codec key.
	 */
	public String getKey() {

		return createKey(super.getEncodingName(), super.getClockRate());
	}

	/**
	 * Initializes the codec.
	 */
	public boolean initialize(CodecUsage usage, Conference conference, Link link,
			String logicId, Object state, String encodingName) throws Exception {

		// Delegates with the default capture clock rate.
		return initialize(usage, conference, link, logicId, state, encodingName,
				VideoCodec.__captureClockRate);
	}

	/**
	 * Initializes the codec.
	 */
	public boolean initialize(CodecUsage usage, Conference conference, Link link,
			String logicId, Object state, String encodingName, int clockRate)
			throws Exception {

		return super.initializeBase(usage, conference, link, logicId, state,
				encodingName, clockRate);
	}

	/**
	 * Packetizes a video buffer.
	 */
	public abstract RTPPacket[] packetize(byte[] data);

	/**
	 * @returns The string representation of the object.
	 */
	@Override
	public String toString() {

		return Strings.format("{0}, {1}Hz", super.getEncodingName(),
				IntegerStrings.integerToString(super.getClockRate()));
	}
}
