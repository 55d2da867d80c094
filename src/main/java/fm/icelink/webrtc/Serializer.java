/*
 * Converts a set of media and data-channel argument types to and from JSON text through JsonUtils.
 * Each serialize method hands a MapWriter to JsonUtils.toJsonObject or toJsonArray, and that
 * writer calls a per-type callback that fills a HashMap from key to JSON fragment: strings are
 * quoted, numbers and booleans are formatted, and nested objects are put in as JSON that is
 * already serialized. Each deserialize method passes JsonUtils a factory built on the create
 * methods and a callback invoked with each key and raw value, which parses the value and calls the
 * matching setter. The three LocalStart types share the BaseMediaArgs callbacks, and every key a
 * serialize callback writes must match the key its deserialize callback tests, or the field is
 * dropped on the way back.
 */
package fm.icelink.webrtc;

import app.chat.Base64Codec;
import app.chat.MulticastFunction;
import app.chat.StringPairCallback;
import app.chat.HashMapUtil;
import app.chat.JsonUtils;
import app.chat.Flag;
import app.chat.NullableInt;
import app.chat.NullableLong;
import app.chat.MapWriter;

/**
 * Every member except the constructor is static, so callers use the class without an instance, and
 * the constructor creates an object with no state of its own.
 */
class Serializer {
	public Serializer() { }

	//#region AudioCaptureInitializeArgs

	static AudioCaptureInitializeArgs createAudioCaptureInitializeArgs() {
		// The create methods act as the factories the deserialize methods give to JsonUtils; the
		// object they return starts with the type's own defaults, and only the keys present in the
		// JSON overwrite them.
		return new AudioCaptureInitializeArgs();
	}
	
	//#endregion

	//#region AudioRenderInitializeArgs

	static AudioRenderInitializeArgs createAudioRenderInitializeArgs() {
		return new AudioRenderInitializeArgs();
	}
	
	//#endregion

	//#region DataChannelInfo

	static DataChannelInfo createDataChannelInfo() {
		// The deserialize callbacks later overwrite label, ssrc and cname when those keys appear,
		// so the constructor argument matters only for keys the JSON leaves out.
		return new DataChannelInfo("");
	}

	//#endregion

	//#region DataChannelReceiveArgs

	static DataChannelReceiveArgs createDataChannelReceiveArgs() {
		return new DataChannelReceiveArgs();
	}
	
	//#endregion

	//#region LocalStartArgs

	static LocalStartArgs createLocalStartArgs() {
		return new LocalStartArgs();
	}
	
	//#endregion

	//#region LocalStartFailureArgs

	static LocalStartFailureArgs createLocalStartFailureArgs() {
		return new LocalStartFailureArgs();
	}
	
	//#endregion

	//#region LocalStartSuccessArgs

	static LocalStartSuccessArgs createLocalStartSuccessArgs() {
		return new LocalStartSuccessArgs();
	}
	
	//#endregion

	//#region ReliableDataChannel

	static ReliableDataChannel createReliableDataChannel() {
		// As with DataChannelInfo, the constructor arguments give the starting values, and
		// deserializeReliableDataChannelCallback replaces label, subprotocol, identifier and
		// unordered only for keys that appear in the JSON.
		return new ReliableDataChannel(false, "", "");
	}
	
	//#endregion

	//#region ReliableDataReceiveArgs

	static ReliableDataReceiveArgs createReliableDataReceiveArgs() {
		return new ReliableDataReceiveArgs();
	}

	//#endregion

	//#region VideoCaptureInitializeArgs

	static VideoCaptureInitializeArgs createVideoCaptureInitializeArgs() {
		return new VideoCaptureInitializeArgs();
	}
	
	//#endregion

	//#region VideoRenderInitializeArgs

	static VideoRenderInitializeArgs createVideoRenderInitializeArgs() {
		return new VideoRenderInitializeArgs();
	}
	
	//#endregion




	//#region Serialize

	//#region AudioCaptureInitializeArgs

	/**
	 * Serializes the specified AudioCaptureInitializeArgs into JSON.
	 */
	public static String serializeAudioCaptureInitializeArgs(AudioCaptureInitializeArgs source) {
		// JsonUtils.toJsonObject drives the writer with the source and an empty map. The try block
		// catches any exception from the callback and drops it, so keys put before the failure
		// stay in the map and later keys are left out of the JSON.
		return JsonUtils.toJsonObject(source, new MapWriter<AudioCaptureInitializeArgs>() {
			@Override
			public void invoke(AudioCaptureInitializeArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeAudioCaptureInitializeArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs source, java.util.HashMap<String, String> objType) {
		// Device numbers are optional: the key is written only when hasValue is true, so an absent
		// device leaves the key out of the output rather than writing an empty value. The plain
		// int fields below are always written.
		if (source.getDeviceNumber().hasValue()) { HashMapUtil.asMap(objType).put("deviceNumber", JsonUtils.toJsonInt(new NullableInt(source.getDeviceNumber().getValue()))); }
		HashMapUtil.asMap(objType).put("clockRate", JsonUtils.toJsonInt(new NullableInt(source.getClockRate())));
		HashMapUtil.asMap(objType).put("channels", JsonUtils.toJsonInt(new NullableInt(source.getChannels())));
		// Booleans are wrapped in Flag so they go through the same JsonUtils formatting path as
		// the nullable ints.
		HashMapUtil.asMap(objType).put("video", JsonUtils.toJsonBoolean(new Flag(source.getVideo())));
		if (source.getVideoDeviceNumber().hasValue()) { HashMapUtil.asMap(objType).put("videoDeviceNumber", JsonUtils.toJsonInt(new NullableInt(source.getVideoDeviceNumber().getValue()))); }
		HashMapUtil.asMap(objType).put("videoWidth", JsonUtils.toJsonInt(new NullableInt(source.getVideoWidth())));
		HashMapUtil.asMap(objType).put("videoHeight", JsonUtils.toJsonInt(new NullableInt(source.getVideoHeight())));
		HashMapUtil.asMap(objType).put("videoFrameRate", JsonUtils.toJsonInt(new NullableInt(source.getVideoFrameRate())));
		HashMapUtil.asMap(objType).put("videoClockRate", JsonUtils.toJsonInt(new NullableInt(source.getVideoClockRate())));
	}

	//#endregion

	//#region AudioRenderInitializeArgs

	/**
	 * Serializes the specified AudioRenderInitializeArgs into JSON.
	 */
	public static String serializeAudioRenderInitializeArgs(AudioRenderInitializeArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<AudioRenderInitializeArgs>() {
			@Override
			public void invoke(AudioRenderInitializeArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeAudioRenderInitializeArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs source, java.util.HashMap<String, String> objType) {
		// Both keys are written on every call; deserializeAudioRenderInitializeArgsCallback reads
		// back exactly these two names.
		HashMapUtil.asMap(objType).put("clockRate", JsonUtils.toJsonInt(new NullableInt(source.getClockRate())));
		HashMapUtil.asMap(objType).put("channels", JsonUtils.toJsonInt(new NullableInt(source.getChannels())));
	}

	//#endregion

	static void serializeBaseMediaArgsCallback(BaseMediaArgs source, java.util.HashMap<String, String> objType) {
		// Shared by the three LocalStart serialize callbacks, which cast their source to
		// BaseMediaArgs and call this first, so every one of them writes the same base keys.
		HashMapUtil.asMap(objType).put("audio", JsonUtils.toJsonBoolean(new Flag(source.getAudio())));
		HashMapUtil.asMap(objType).put("video", JsonUtils.toJsonBoolean(new Flag(source.getVideo())));
		HashMapUtil.asMap(objType).put("videoWidth", JsonUtils.toJsonInt(new NullableInt(source.getVideoWidth())));
		HashMapUtil.asMap(objType).put("videoHeight", JsonUtils.toJsonInt(new NullableInt(source.getVideoHeight())));
		HashMapUtil.asMap(objType).put("videoFrameRate", JsonUtils.toJsonInt(new NullableInt(source.getVideoFrameRate())));
		// The enum helpers return text that is already quoted, so their result goes into the map
		// as is, with no further quoting.
		HashMapUtil.asMap(objType).put("defaultVideoScale", Serializer.serializeLayoutScale(source.getDefaultVideoScale()));
		HashMapUtil.asMap(objType).put("defaultVideoPreviewScale", Serializer.serializeLayoutScale(source.getDefaultVideoPreviewScale()));
		HashMapUtil.asMap(objType).put("defaultVideoSource", Serializer.serializeVideoSource(source.getDefaultVideoSource()));
		// getAudioDeviceNumber already returns a NullableInt, so it is passed straight to
		// toJsonInt without unwrapping.
		if (source.getAudioDeviceNumber().hasValue()) { HashMapUtil.asMap(objType).put("audioDeviceNumber", JsonUtils.toJsonInt(source.getAudioDeviceNumber())); }
		if (source.getVideoDeviceNumber().hasValue()) { HashMapUtil.asMap(objType).put("videoDeviceNumber", JsonUtils.toJsonInt(source.getVideoDeviceNumber())); }
	}

	//#region DataChannelInfo

	/**
	 * Serializes the specified DataChannelInfo into JSON.
	 */
	public static String serializeDataChannelInfo(DataChannelInfo source) {
		// Also called by serializeDataChannelReceiveArgsCallback to build the nested channelInfo
		// value.
		return JsonUtils.toJsonObject(source, new MapWriter<DataChannelInfo>() {
			@Override
			public void invoke(DataChannelInfo source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeDataChannelInfoCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	/**
	 * Serializes the specified array of DataChannelInfo items into JSON.
	 */
	public static String serializeDataChannelInfoArray(DataChannelInfo[] source) {
		// The array form reuses the same per-item callback that serializeDataChannelInfo uses, so
		// each element of the JSON array has the same keys as a single serialized object.
		return JsonUtils.toJsonArray(source, new MapWriter<DataChannelInfo>() {
			@Override
			public void invoke(DataChannelInfo source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeDataChannelInfoCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeDataChannelInfoCallback(DataChannelInfo source, java.util.HashMap<String, String> objType) {
		// A null label or cname leaves its key out entirely, whereas ssrc is always written as a
		// long. When the JSON is read back, a missing key leaves the field as
		// createDataChannelInfo set it.
		if (source.getLabel() != null) { HashMapUtil.asMap(objType).put("label", JsonUtils.quoteString(source.getLabel())); }
		HashMapUtil.asMap(objType).put("ssrc", JsonUtils.toJsonLong(new NullableLong(source.getSynchronizationSource())));
		if (source.getCname() != null) { HashMapUtil.asMap(objType).put("cname", JsonUtils.quoteString(source.getCname())); }
	}

	//#endregion

	//#region DataChannelReceiveArgs

	/**
	 * Serializes the specified DataChannelReceiveArgs into JSON.
	 */
	public static String serializeDataChannelReceiveArgs(DataChannelReceiveArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<DataChannelReceiveArgs>() {
			@Override
			public void invoke(DataChannelReceiveArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeDataChannelReceiveArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs source, java.util.HashMap<String, String> objType) {
		// The nested object is serialized into JSON text and stored unquoted, so it is embedded as
		// an object; deserializeDataChannelReceiveArgsCallback passes that raw text to
		// deserializeDataChannelInfo.
		if (source.getChannelInfo() != null) { HashMapUtil.asMap(objType).put("channelInfo", serializeDataChannelInfo(source.getChannelInfo())); }
		// The key name comes from decodeString at run time and is interned.
		// deserializeDataChannelReceiveArgsCallback calls decodeString with the same three
		// arguments, so the written and tested keys agree; changing encodedBytes changes both at
		// once.
		if (source.getData() != null) { HashMapUtil.asMap(objType).put(decodeString(encodedBytes[0], encodedBytes[0], encodedBytes[0]).intern(), JsonUtils.quoteString(source.getData())); }
	}

	//#endregion

	/**
	 * Serializes the specified LayoutScale into JSON.
	 */
	public static String serializeLayoutScale(LayoutScale source) {
		// A source that matches none of the three constants, null included, leaves value null, and
		// that null is passed to quoteString as is.
		String value = null;
		if (source == LayoutScale.Contain) { value = "contain"; }
		else if (source == LayoutScale.Cover) { value = "cover"; }
		else if (source == LayoutScale.Stretch) { value = "stretch"; }
		return JsonUtils.quoteString(value);
	}

	//#region LocalStartArgs

	/**
	 * Serializes the specified LocalStartArgs into JSON.
	 */
	public static String serializeLocalStartArgs(LocalStartArgs source) {
		// Same wrapper shape as the other serialize methods: an exception inside the callback is
		// swallowed, and whatever keys were already put are kept.
		return JsonUtils.toJsonObject(source, new MapWriter<LocalStartArgs>() {
			@Override
			public void invoke(LocalStartArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeLocalStartArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeLocalStartArgsCallback(LocalStartArgs source, java.util.HashMap<String, String> objType) {
		// Only the BaseMediaArgs keys are written for this type; the cast selects the shared
		// callback.
		Serializer.serializeBaseMediaArgsCallback((BaseMediaArgs)source, objType);
	}

	//#endregion

	//#region LocalStartFailureArgs

	/**
	 * Serializes the specified LocalStartFailureArgs into JSON.
	 */
	public static String serializeLocalStartFailureArgs(LocalStartFailureArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<LocalStartFailureArgs>() {
			@Override
			public void invoke(LocalStartFailureArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeLocalStartFailureArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeLocalStartFailureArgsCallback(LocalStartFailureArgs source, java.util.HashMap<String, String> objType) {
		// The base keys are written first, then exceptionMessage is added when an exception is
		// present.
		Serializer.serializeBaseMediaArgsCallback((BaseMediaArgs)source, objType);
		// Only the exception's message is written. Its type and stack trace are not written, so
		// deserializing yields a plain Exception that carries only that message.
		if (source.getException() != null) { HashMapUtil.asMap(objType).put("exceptionMessage", JsonUtils.quoteString(source.getException().getMessage())); }
	}

	//#endregion

	//#region LocalStartSuccessArgs

	/**
	 * Serializes the specified LocalStartSuccessArgs into JSON.
	 */
	public static String serializeLocalStartSuccessArgs(LocalStartSuccessArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<LocalStartSuccessArgs>() {
			@Override
			public void invoke(LocalStartSuccessArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeLocalStartSuccessArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs source, java.util.HashMap<String, String> objType) {
		Serializer.serializeBaseMediaArgsCallback((BaseMediaArgs)source, objType);
	}

	//#endregion

	//#region ReliableDataChannel

	/**
	 * Serializes the specified ReliableDataChannel into JSON.
	 */
	public static String serializeReliableDataChannel(ReliableDataChannel source) {
		// Also called by serializeReliableDataReceiveArgsCallback to embed the nested channel
		// object.
		return JsonUtils.toJsonObject(source, new MapWriter<ReliableDataChannel>() {
			@Override
			public void invoke(ReliableDataChannel source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeReliableDataChannelCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	/**
	 * Serializes the specified array of ReliableDataChannel items into JSON.
	 */
	public static String serializeReliableDataChannelArray(ReliableDataChannel[] source) {
		// Each array element goes through serializeReliableDataChannelCallback, the same callback
		// the single-object form uses.
		return JsonUtils.toJsonArray(source, new MapWriter<ReliableDataChannel>() {
			@Override
			public void invoke(ReliableDataChannel source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeReliableDataChannelCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeReliableDataChannelCallback(ReliableDataChannel source, java.util.HashMap<String, String> objType) {
		// The three string keys are skipped when null, but unordered is always written, so the
		// boolean is always present in the output.
		if (source.getLabel() != null) { HashMapUtil.asMap(objType).put("label", JsonUtils.quoteString(source.getLabel())); }
		if (source.getSubprotocol() != null) { HashMapUtil.asMap(objType).put("subprotocol", JsonUtils.quoteString(source.getSubprotocol())); }
		if (source.getIdentifier() != null) { HashMapUtil.asMap(objType).put("identifier", JsonUtils.quoteString(source.getIdentifier())); }
		HashMapUtil.asMap(objType).put("unordered", JsonUtils.toJsonBoolean(new Flag(source.getUnordered())));
	}

	//#endregion

	//#region ReliableDataReceiveArgs

	/**
	 * Serializes the specified ReliableDataReceiveArgs into JSON.
	 */
	public static String serializeReliableDataReceiveArgs(ReliableDataReceiveArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<ReliableDataReceiveArgs>() {
			@Override
			public void invoke(ReliableDataReceiveArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeReliableDataReceiveArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs source, java.util.HashMap<String, String> objType) {
		// The channel is nested as raw JSON object text from serializeReliableDataChannel, not as
		// a quoted string.
		if (source.getChannel() != null) { HashMapUtil.asMap(objType).put("channel", serializeReliableDataChannel(source.getChannel())); }
		if (source.getDataString() != null) { HashMapUtil.asMap(objType).put("dataString", JsonUtils.quoteString(source.getDataString())); }
		// Bytes are Base64-encoded and then quoted; dataString and dataBytes are checked
		// independently, so both keys can appear in the same object.
		if (source.getDataBytes() != null) { HashMapUtil.asMap(objType).put("dataBytes", JsonUtils.quoteString(Base64Codec.encode(source.getDataBytes()))); }
	}

	//#endregion

	//#region VideoCaptureInitializeArgs

	/**
	 * Serializes the specified VideoCaptureInitializeArgs into JSON.
	 */
	public static String serializeVideoCaptureInitializeArgs(VideoCaptureInitializeArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<VideoCaptureInitializeArgs>() {
			@Override
			public void invoke(VideoCaptureInitializeArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeVideoCaptureInitializeArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs source, java.util.HashMap<String, String> objType) {
		// Follows the same pattern as the audio capture callback: device numbers are written only
		// when set, and every plain int and boolean is always written.
		if (source.getDeviceNumber().hasValue()) { HashMapUtil.asMap(objType).put("deviceNumber", JsonUtils.toJsonInt(new NullableInt(source.getDeviceNumber().getValue()))); }
		HashMapUtil.asMap(objType).put("width", JsonUtils.toJsonInt(new NullableInt(source.getWidth())));
		HashMapUtil.asMap(objType).put("height", JsonUtils.toJsonInt(new NullableInt(source.getHeight())));
		HashMapUtil.asMap(objType).put("frameRate", JsonUtils.toJsonInt(new NullableInt(source.getFrameRate())));
		HashMapUtil.asMap(objType).put("clockRate", JsonUtils.toJsonInt(new NullableInt(source.getClockRate())));
		HashMapUtil.asMap(objType).put("audio", JsonUtils.toJsonBoolean(new Flag(source.getAudio())));
		// The audio device number is unwrapped with getValue and rewrapped in a new NullableInt
		// before formatting, like deviceNumber above.
		if (source.getAudioDeviceNumber().hasValue()) { HashMapUtil.asMap(objType).put("audioDeviceNumber", JsonUtils.toJsonInt(new NullableInt(source.getAudioDeviceNumber().getValue()))); }
		HashMapUtil.asMap(objType).put("audioClockRate", JsonUtils.toJsonInt(new NullableInt(source.getAudioClockRate())));
		HashMapUtil.asMap(objType).put("audioChannels", JsonUtils.toJsonInt(new NullableInt(source.getAudioChannels())));
	}

	//#endregion

	//#region VideoRenderInitializeArgs

	/**
	 * Serializes the specified VideoRenderInitializeArgs into JSON.
	 */
	public static String serializeVideoRenderInitializeArgs(VideoRenderInitializeArgs source) {
		return JsonUtils.toJsonObject(source, new MapWriter<VideoRenderInitializeArgs>() {
			@Override
			public void invoke(VideoRenderInitializeArgs source, java.util.HashMap<String, String> objType) {
				try { Serializer.serializeVideoRenderInitializeArgsCallback(source, objType); } catch (Exception ee) { }
			}
		});
	}

	static void serializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs source, java.util.HashMap<String, String> objType) {
		// clockRate is the only key for this type and is written on every call.
		HashMapUtil.asMap(objType).put("clockRate", JsonUtils.toJsonInt(new NullableInt(source.getClockRate())));
	}

	//#endregion

	/**
	 * Serializes the specified VideoSource into JSON.
	 */
	public static String serializeVideoSource(VideoSource source) {
		// Any source other than Camera or Screen, null included, leaves value null before quoting.
		String value = null;
		if (source == VideoSource.Camera) { value = "camera"; }
		else if (source == VideoSource.Screen) { value = "screen"; }
		return JsonUtils.quoteString(value);
	}




	//#endregion




	private static final byte[] encodedBytes = { 0, -41, -58, -61, -3, 19, -19 };
	private static int decodeKey = 0xF6;

	// Rebuilds an obfuscated string constant by summing byte deltas from encodedBytes.
	private static String decodeString(byte offsetSeed, int startSeed, byte lengthSeed) {
		// The three seeds set the layout. Reading starts at encodedBytes[4 - offsetSeed * 3], the
		// output length is 4 - lengthSeed * 4, and the first character code is startSeed * 4 +
		// 100. Each later character adds the next delta to the running sum.
		int count = 0;
		int index = 4 - offsetSeed * 3;
		byte[] deltas = encodedBytes;
		int length = 4 - lengthSeed * 4;
		int current = startSeed * 4 + 100;
		byte[] decodedBytes = new byte[length];
		if (deltas == null) { current = length + current; index++; }
		// The loop writes a byte before it tests count, so length must be at least 1; a length of
		// 0 makes the first write go past the end of the array.
		while (true) {
			int position = count;
			count++;
			// The cast keeps the low 8 bits, so the running sum wraps modulo 256 when stored.
			decodedBytes[position] = (byte)current;
			// The String(byte[], int) constructor uses 0 as every character's high byte, so each
			// stored byte becomes one character in the range 0 to 255.
			if (count == length) { return new String(decodedBytes, 0); }
			// One delta is read for each character after the first, so index plus length - 1 must
			// stay within the seven entries of encodedBytes.
			current += deltas[index];
			index++;
		}
	}





	//#region Deserialize

	//#region AudioCaptureInitializeArgs
	
	/**
	 * Deserializes JSON into the specified AudioCaptureInitializeArgs.
	 */
	public static AudioCaptureInitializeArgs deserializeAudioCaptureInitializeArgs(String json) {
		// parseSerializable receives the factory and the per-key callback. The factory wrapper
		// returns null if creation throws, and the key wrapper drops exceptions, so one bad value
		// does not stop the remaining keys from being applied.
		return JsonUtils.parseSerializable(json, new MulticastFunction<AudioCaptureInitializeArgs>() {
			@Override
			public AudioCaptureInitializeArgs invoke() {
				try { return Serializer.createAudioCaptureInitializeArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<AudioCaptureInitializeArgs>() {
			@Override
			public void invoke(AudioCaptureInitializeArgs val, String key, String value) {
				try { Serializer.deserializeAudioCaptureInitializeArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs val, String key, String value) {
		// Device numbers take the parsed NullableInt as is, whether or not it holds a value.
		// The plain int and boolean fields change only when parsing produced a value, otherwise
		// they keep their defaults. A null key throws here, and the wrapper swallows the
		// exception.
		if (key.equals("deviceNumber")) { val.setDeviceNumber(JsonUtils.parseInt(value)); }
		else if (key.equals("clockRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setClockRate(mbInt.getValue()); } }
		else if (key.equals("channels")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setChannels(mbInt.getValue()); } }
		else if (key.equals("video")) { Flag mbBool = JsonUtils.parseBoolean(value); if (mbBool.hasValue()) { val.setVideo(mbBool.getValue()); } }
		else if (key.equals("videoDeviceNumber")) { val.setVideoDeviceNumber(JsonUtils.parseInt(value)); }
		else if (key.equals("videoWidth")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoWidth(mbInt.getValue()); } }
		else if (key.equals("videoHeight")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoHeight(mbInt.getValue()); } }
		else if (key.equals("videoFrameRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoFrameRate(mbInt.getValue()); } }
		else if (key.equals("videoClockRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoClockRate(mbInt.getValue()); } }
	}
	
	//#endregion

	//#region AudioRenderInitializeArgs
	
	/**
	 * Deserializes JSON into the specified AudioRenderInitializeArgs.
	 */
	public static AudioRenderInitializeArgs deserializeAudioRenderInitializeArgs(String json) {
		// Same pattern as the capture args: a factory from createAudioRenderInitializeArgs and a
		// per-key callback whose exceptions are dropped.
		return JsonUtils.parseSerializable(json, new MulticastFunction<AudioRenderInitializeArgs>() {
			@Override
			public AudioRenderInitializeArgs invoke() {
				try { return Serializer.createAudioRenderInitializeArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<AudioRenderInitializeArgs>() {
			@Override
			public void invoke(AudioRenderInitializeArgs val, String key, String value) {
				try { Serializer.deserializeAudioRenderInitializeArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs val, String key, String value) {
		// With a null key the ternary compares null with the literal, which is false, so no branch
		// matches and nothing is set, without throwing. The key.equals form used in other
		// callbacks throws instead, and its wrapper swallows the exception.
		if (key == null ? key == "clockRate" : key.equals("clockRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setClockRate(mbInt.getValue()); } }
		else if (key == null ? key == "channels" : key.equals("channels")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setChannels(mbInt.getValue()); } }
	}
	
	//#endregion

	static void deserializeBaseMediaArgsCallback(BaseMediaArgs val, String key, String value) {
		// Keys not listed here are ignored. The enum keys go through deserializeLayoutScale and
		// deserializeVideoSource, which fall back to a default for unknown text instead of leaving
		// the field unchanged.
		if (key.equals("audio")) { Flag mbBool = JsonUtils.parseBoolean(value); if (mbBool.hasValue()) { val.setAudio(mbBool.getValue()); } }
		else if (key.equals("video")) { Flag mbBool = JsonUtils.parseBoolean(value); if (mbBool.hasValue()) { val.setVideo(mbBool.getValue()); } }
		else if (key.equals("videoWidth")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoWidth(mbInt.getValue()); } }
		else if (key.equals("videoHeight")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoHeight(mbInt.getValue()); } }
		else if (key.equals("videoFrameRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setVideoFrameRate(mbInt.getValue()); } }
		else if (key.equals("audioDeviceNumber")) { val.setAudioDeviceNumber(JsonUtils.parseInt(value)); }
		else if (key.equals("videoDeviceNumber")) { val.setVideoDeviceNumber(JsonUtils.parseInt(value)); }
		else if (key.equals("defaultVideoScale")) { val.setDefaultVideoScale(deserializeLayoutScale(value)); }
		else if (key.equals("defaultVideoPreviewScale")) { val.setDefaultVideoPreviewScale(deserializeLayoutScale(value)); }
		else if (key.equals("defaultVideoSource")) { val.setDefaultVideoSource(deserializeVideoSource(value)); }
	}
	
	//#region DataChannelInfo

	/**
	 * Deserializes JSON into the specified DataChannelInfo.
	 */
	public static DataChannelInfo deserializeDataChannelInfo(String json) {
		// Also called with the raw nested value by deserializeDataChannelReceiveArgsCallback when
		// the channelInfo key is read.
		return JsonUtils.parseObject(json, new MulticastFunction<DataChannelInfo>() {
			@Override
			public DataChannelInfo invoke() {
				try { return Serializer.createDataChannelInfo(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<DataChannelInfo>() {
			@Override
			public void invoke(DataChannelInfo val, String key, String value) {
				try { Serializer.deserializeDataChannelInfoCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	/**
	 * Deserializes JSON into an array of DataChannelInfo items.
	 */
	public static DataChannelInfo[] deserializeDataChannelInfoArray(String json) {
		// Every element of the JSON array gets a fresh object from createDataChannelInfo and is
		// filled by the same per-key callback as the single-object form.
		java.util.ArrayList<DataChannelInfo> list = JsonUtils.parseObjectList(json, new MulticastFunction<DataChannelInfo>() {
			@Override
			public DataChannelInfo invoke() {
				try { return Serializer.createDataChannelInfo(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<DataChannelInfo>() {
			@Override
			public void invoke(DataChannelInfo val, String key, String value) {
				try { Serializer.deserializeDataChannelInfoCallback(val, key, value); } catch (Exception ee) { }
			}
		});
		// A null list from parseObjectList becomes a null array, not an empty one.
		if (list == null) { return null; }
		DataChannelInfo[] array = new DataChannelInfo[] { };
		// toArray given a zero-length array allocates a new array sized to the list, so a list of
		// 3 items returns an array of length 3.
		array = list.toArray(array);
		return array;
	}

	static void deserializeDataChannelInfoCallback(DataChannelInfo val, String key, String value) {
		// Strings are unquoted before they are stored. ssrc is set only when parseLong yields a
		// value; otherwise the constructor's value stays.
		if (key == null ? key == "label" : key.equals("label")) { val.setLabel(JsonUtils.unquote(value)); }
		else if (key == null ? key == "ssrc" : key.equals("ssrc")) { NullableLong mbLong = JsonUtils.parseLong(value); if (mbLong.hasValue()) { val.setSynchronizationSource(mbLong.getValue()); } }
		else if (key == null ? key == "cname" : key.equals("cname")) { val.setCname(JsonUtils.unquote(value)); }
	}

	//#endregion

	//#region DataChannelReceiveArgs

	/**
	 * Deserializes JSON into the specified DataChannelReceiveArgs.
	 */
	public static DataChannelReceiveArgs deserializeDataChannelReceiveArgs(String json) {
		// The factory uses createDataChannelReceiveArgs, and values for this type are applied
		// through deserializeDataChannelReceiveArgsCallback.
		return JsonUtils.parseObject(json, new MulticastFunction<DataChannelReceiveArgs>() {
			@Override
			public DataChannelReceiveArgs invoke() {
				try { return Serializer.createDataChannelReceiveArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<DataChannelReceiveArgs>() {
			@Override
			public void invoke(DataChannelReceiveArgs val, String key, String value) {
				try { Serializer.deserializeDataChannelReceiveArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs val, String key, String value) {
		// The nested value is handed, still in its JSON form, to deserializeDataChannelInfo, which
		// builds a separate DataChannelInfo.
		if (key == null ? key == "channelInfo" : key.equals("channelInfo")) { val.setChannelInfo(deserializeDataChannelInfo(value)); }
		else if (key == null ? key == decodeString(encodedBytes[0], encodedBytes[0], encodedBytes[0]).intern() : key.equals(decodeString(encodedBytes[0], encodedBytes[0], encodedBytes[0]).intern())) { val.setData(JsonUtils.unquote(value)); }
	}

	//#endregion

	/**
	 * Deserializes JSON into a LayoutScale.
	 */
	public static LayoutScale deserializeLayoutScale(String json) {
		// Matching is exact and case-sensitive: "cover" gives Cover, but "Cover" or an unknown
		// word such as "fill" falls through to Contain.
		String unquotedValue = JsonUtils.unquote(json);
		if (unquotedValue.equals("contain")) { return LayoutScale.Contain; }
		else if (unquotedValue.equals("cover")) { return LayoutScale.Cover; }
		else if (unquotedValue.equals("stretch")) { return LayoutScale.Stretch; }
		else { return LayoutScale.Contain; }
	}

	//#region LocalStartArgs

	/**
	 * Deserializes JSON into the specified LocalStartArgs.
	 */
	public static LocalStartArgs deserializeLocalStartArgs(String json) {
		// Parses into an object from createLocalStartArgs; every key is handled by the shared
		// BaseMediaArgs callback.
		return JsonUtils.parseSerializable(json, new MulticastFunction<LocalStartArgs>() {
			@Override
			public LocalStartArgs invoke() {
				try { return Serializer.createLocalStartArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<LocalStartArgs>() {
			@Override
			public void invoke(LocalStartArgs val, String key, String value) {
				try { Serializer.deserializeLocalStartArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeLocalStartArgsCallback(LocalStartArgs val, String key, String value) {
		// LocalStartArgs reads only the base keys, matching serializeLocalStartArgsCallback.
		Serializer.deserializeBaseMediaArgsCallback((BaseMediaArgs)val, key, value);
	}

	//#endregion

	//#region LocalStartFailureArgs

	/**
	 * Deserializes JSON into the specified LocalStartFailureArgs.
	 */
	public static LocalStartFailureArgs deserializeLocalStartFailureArgs(String json) {
		// Built like the other LocalStart parsers, but its key callback first checks for
		// exceptionMessage before falling back to the base keys.
		return JsonUtils.parseSerializable(json, new MulticastFunction<LocalStartFailureArgs>() {
			@Override
			public LocalStartFailureArgs invoke() {
				try { return Serializer.createLocalStartFailureArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<LocalStartFailureArgs>() {
			@Override
			public void invoke(LocalStartFailureArgs val, String key, String value) {
				try { Serializer.deserializeLocalStartFailureArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeLocalStartFailureArgsCallback(LocalStartFailureArgs val, String key, String value) {
		// The message text is wrapped in a new plain Exception. For example, a failure first
		// raised as an IllegalStateException with message "denied" comes back as an Exception
		// whose getMessage is "denied". Every other key goes to the base callback.
		if (key == null ? key == "exceptionMessage" : key.equals("exceptionMessage")) { val.setException(new Exception(JsonUtils.unquote(value))); }
		else { Serializer.deserializeBaseMediaArgsCallback((BaseMediaArgs)val, key, value); }
	}

	//#endregion

	//#region LocalStartSuccessArgs

	/**
	 * Deserializes JSON into the specified LocalStartSuccessArgs.
	 */
	public static LocalStartSuccessArgs deserializeLocalStartSuccessArgs(String json) {
		// Same pattern as deserializeLocalStartArgs; the success args also read only the base
		// keys.
		return JsonUtils.parseSerializable(json, new MulticastFunction<LocalStartSuccessArgs>() {
			@Override
			public LocalStartSuccessArgs invoke() {
				try { return Serializer.createLocalStartSuccessArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<LocalStartSuccessArgs>() {
			@Override
			public void invoke(LocalStartSuccessArgs val, String key, String value) {
				try { Serializer.deserializeLocalStartSuccessArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs val, String key, String value) {
		// Only the shared base keys are read, matching serializeLocalStartSuccessArgsCallback.
		Serializer.deserializeBaseMediaArgsCallback((BaseMediaArgs)val, key, value);
	}

	//#endregion

	//#region ReliableDataChannel

	/**
	 * Deserializes JSON into the specified ReliableDataChannel.
	 */
	public static ReliableDataChannel deserializeReliableDataChannel(String json) {
		// Also used for the nested channel value by deserializeReliableDataReceiveArgsCallback.
		return JsonUtils.parseObject(json, new MulticastFunction<ReliableDataChannel>() {
			@Override
			public ReliableDataChannel invoke() {
				try { return Serializer.createReliableDataChannel(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<ReliableDataChannel>() {
			@Override
			public void invoke(ReliableDataChannel val, String key, String value) {
				try { Serializer.deserializeReliableDataChannelCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	/**
	 * Deserializes JSON into an array of ReliableDataChannel items.
	 */
	public static ReliableDataChannel[] deserializeReliableDataChannelArray(String json) {
		// Each array element is created by createReliableDataChannel and filled key by key through
		// deserializeReliableDataChannelCallback.
		java.util.ArrayList<ReliableDataChannel> list = JsonUtils.parseObjectList(json, new MulticastFunction<ReliableDataChannel>() {
			@Override
			public ReliableDataChannel invoke() {
				try { return Serializer.createReliableDataChannel(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<ReliableDataChannel>() {
			@Override
			public void invoke(ReliableDataChannel val, String key, String value) {
				try { Serializer.deserializeReliableDataChannelCallback(val, key, value); } catch (Exception ee) { }
			}
		});
		// As in deserializeDataChannelInfoArray, a null list gives null, and otherwise toArray
		// returns an array sized to the list.
		if (list == null) { return null; }
		ReliableDataChannel[] array = new ReliableDataChannel[] { };
		array = list.toArray(array);
		return array;
	}

	static void deserializeReliableDataChannelCallback(ReliableDataChannel val, String key, String value) {
		if (key == null ? key == "label" : key.equals("label")) { val.setLabel(JsonUtils.unquote(value)); }
		else if (key == null ? key == "subprotocol" : key.equals("subprotocol")) { val.setSubprotocol(JsonUtils.unquote(value)); }
		else if (key == null ? key == "identifier" : key.equals("identifier")) { val.setIdentifier(JsonUtils.unquote(value)); }
		else if (key == null ? key == "unordered" : key.equals("unordered")) { Flag mbBool = JsonUtils.parseBoolean(value); val.setUnordered(mbBool.hasValue() ? mbBool.getValue() : false); }
	}

	//#endregion

	//#region ReliableDataReceiveArgs

	/**
	 * Deserializes JSON into the specified ReliableDataReceiveArgs.
	 */
	public static ReliableDataReceiveArgs deserializeReliableDataReceiveArgs(String json) {
		// Parses with the createReliableDataReceiveArgs factory; each key's value is applied
		// through deserializeReliableDataReceiveArgsCallback.
		return JsonUtils.parseObject(json, new MulticastFunction<ReliableDataReceiveArgs>() {
			@Override
			public ReliableDataReceiveArgs invoke() {
				try { return Serializer.createReliableDataReceiveArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<ReliableDataReceiveArgs>() {
			@Override
			public void invoke(ReliableDataReceiveArgs val, String key, String value) {
				try { Serializer.deserializeReliableDataReceiveArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs val, String key, String value) {
		// The channel's raw JSON is parsed into its own object; dataBytes is unquoted and then
		// Base64-decoded, reversing the encode-then-quote order used when serializing.
		if (key == null ? key == "channel" : key.equals("channel")) { val.setChannel(deserializeReliableDataChannel(value)); }
		else if (key == null ? key == "dataString" : key.equals("dataString")) { val.setDataString(JsonUtils.unquote(value)); }
		else if (key == null ? key == "dataBytes" : key.equals("dataBytes")) { val.setDataBytes(Base64Codec.decode(JsonUtils.unquote(value))); }
	}

	//#endregion

	//#region VideoCaptureInitializeArgs
	
	/**
	 * Deserializes JSON into the specified VideoCaptureInitializeArgs.
	 */
	public static VideoCaptureInitializeArgs deserializeVideoCaptureInitializeArgs(String json) {
		// Same shape as the capture-args parser above: a create factory and a per-key callback
		// whose exceptions are dropped.
		return JsonUtils.parseSerializable(json, new MulticastFunction<VideoCaptureInitializeArgs>() {
			@Override
			public VideoCaptureInitializeArgs invoke() {
				try { return Serializer.createVideoCaptureInitializeArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<VideoCaptureInitializeArgs>() {
			@Override
			public void invoke(VideoCaptureInitializeArgs val, String key, String value) {
				try { Serializer.deserializeVideoCaptureInitializeArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs val, String key, String value) {
		// As in the audio capture callback, device numbers take the parsed NullableInt as is, and
		// the other fields change only when parsing yields a value. Keys are matched by name, so
		// their order in the JSON does not matter.
		if (key.equals("deviceNumber")) { val.setDeviceNumber(JsonUtils.parseInt(value)); }
		else if (key.equals("width")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setWidth(mbInt.getValue()); } }
		else if (key.equals("height")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setHeight(mbInt.getValue()); } }
		else if (key.equals("frameRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setFrameRate(mbInt.getValue()); } }
		else if (key.equals("clockRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setClockRate(mbInt.getValue()); } }
		else if (key.equals("audio")) { Flag mbBool = JsonUtils.parseBoolean(value); if (mbBool.hasValue()) { val.setAudio(mbBool.getValue()); } }
		else if (key.equals("audioDeviceNumber")) { val.setAudioDeviceNumber(JsonUtils.parseInt(value)); }
		else if (key.equals("audioChannels")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setAudioChannels(mbInt.getValue()); } }
		else if (key.equals("audioClockRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setAudioClockRate(mbInt.getValue()); } }
	}
	
	//#endregion

	//#region VideoRenderInitializeArgs
	
	/**
	 * Deserializes JSON into the specified VideoRenderInitializeArgs.
	 */
	public static VideoRenderInitializeArgs deserializeVideoRenderInitializeArgs(String json) {
		// Parses into an object from createVideoRenderInitializeArgs, which has only clockRate to
		// fill.
		return JsonUtils.parseSerializable(json, new MulticastFunction<VideoRenderInitializeArgs>() {
			@Override
			public VideoRenderInitializeArgs invoke() {
				try { return Serializer.createVideoRenderInitializeArgs(); } catch (Exception ee) { return null; }
			}
		}, new StringPairCallback<VideoRenderInitializeArgs>() {
			@Override
			public void invoke(VideoRenderInitializeArgs val, String key, String value) {
				try { Serializer.deserializeVideoRenderInitializeArgsCallback(val, key, value); } catch (Exception ee) { }
			}
		});
	}

	static void deserializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs val, String key, String value) {
		// Uses the null-tolerant comparison, so a null key sets nothing and does not throw.
		if (key == null ? key == "clockRate" : key.equals("clockRate")) { NullableInt mbInt = JsonUtils.parseInt(value); if (mbInt.hasValue()) { val.setClockRate(mbInt.getValue()); } }
	}

	//#endregion

	/**
	 * Deserializes JSON into a VideoSource.
	 */
	public static VideoSource deserializeVideoSource(String json) {
		// Only the exact lowercase "camera" or "screen" is recognised; any other text, such as
		// "Screen", returns Camera.
		String unquotedValue = JsonUtils.unquote(json);
		if (unquotedValue.equals("camera")) { return VideoSource.Camera; }
		else if (unquotedValue.equals("screen")) { return VideoSource.Screen; }
		else { return VideoSource.Camera; }
	}




	//#endregion
}
