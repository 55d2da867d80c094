/*
 * Models a channel message: plain fields hold channel, client, label and routing data, while
 * timeout, tag, session id and dbin live as extension JSON in BodyContent. JSON conversion is
 * delegated to MessageUtils. serialize and serializeArray add a binary framing of big-endian
 * length prefixes, JSON bytes and raw body bytes, which fromBytes and fromBytesArray read back.
 * Every setter marks the message dirty, and serialization holds a private lock while it briefly
 * detaches the body from the base object.
 */
package app.chat;

import java.util.ArrayList;

public class BayeuxMessage extends BodyContent {
  private String label;
  private ConnectionType[] attachments;
  private String ownerId;
  private TransportSet target;
  private String channelKey;
  private String payloadId;
  private String[] channels;
  private ClientId clientId = new ClientId();
  private IoHolder options = new IoHolder();
  private KeyValueEntry[] records;
  private Flag successful = new Flag();
  private String error;
  /**
   * Guards serializeLocked, which removes and restores the body on the base object, so concurrent
   * serialize calls cannot see each other's detached state.
   */
  private Object lock = new Object();

  BayeuxMessage() {}

  public BayeuxMessage(String channelKey) {
    // Validation is off while the constructor's key sets the channel, so SharedFields stores it
    // unchecked; it is switched back on for all later setters.
    super.setValidateJson(false);

    setChannelKey(channelKey);

    super.setValidateJson(true);
  }

  /**
   * Returns -1 when fewer than four bytes remain at index, else the big-endian int there. Example:
   * a 10-byte source at index 7 needs 11 bytes, so it gives -1. A stored negative value also fails
   * the callers' checks.
   */
  private static int readLength(byte[] source, int index) {
    if (ArrayHelper.length(source) < (index + 4)) return -1;

    return ByteArrays.readIntBE(source, index);
  }

  /**
   * Returns null when the header is short, a length is negative, or a section would run past the
   * end. Example: 20 bytes at index 0 holding lengths 5 and 3 put JSON at 8 to 12 and data at 13
   * to 15.
   */
  public static BayeuxMessage fromBytes(byte[] source, int index) {
    byte[] jsonBytes;
    byte[] dataBytes;
    int jsonLen = BayeuxMessage.readLength(source, index);
    if (jsonLen < 0) return null;

    index += 4;

    int dataLen = BayeuxMessage.readLength(source, index);
    if (dataLen < 0) return null;

    index += 4;

    // Comparing against the remaining count, rather than adding jsonLen to index, keeps a huge
    // length from overflowing the sum.
    if (jsonLen > ArrayHelper.length(source) - index) return null;

    jsonBytes = ByteArrays.copyRange(source, index, jsonLen);
    index += jsonLen;

    if (dataLen > ArrayHelper.length(source) - index) return null;

    dataBytes = ByteArrays.copyRange(source, index, dataLen);
    index += dataLen;

    Utf8Codec encoding = Utf8Codec.create();
    String jsonString = encoding.decode(jsonBytes, 0, ArrayHelper.length(jsonBytes));

    BayeuxMessage myMessage = BayeuxMessage.fromJson(jsonString);

    myMessage.setBytes(dataBytes);
    return myMessage;
  }

  /**
   * Reads a four-byte count, then for each message a four-byte length followed by a block in
   * fromBytes framing. Any short read, bad length or null parse returns an empty array, never null
   * or a partial result.
   */
  public static BayeuxMessage[] fromBytesArray(byte[] source) {
    int index = 0;

    int arrayLen = BayeuxMessage.readLength(source, index);
    if (arrayLen < 0) return new BayeuxMessage[0];

    index += 4;

    // Each entry needs at least its four-byte prefix, so the count cannot exceed the remaining
    // bytes divided by four; this bounds the allocation. Example: 20 bytes leave 16, allowing at
    // most 4 messages.
    if (arrayLen > (ArrayHelper.length(source) - index) / 4) return new BayeuxMessage[0];

    BayeuxMessage[] array = new BayeuxMessage[arrayLen];

    for (int i = 0; i < arrayLen; i++) {
      int messageLen = BayeuxMessage.readLength(source, index);
      if (messageLen < 0) return new BayeuxMessage[0];

      index += 4;

      if (messageLen > ArrayHelper.length(source) - index) return new BayeuxMessage[0];

      BayeuxMessage messageI = BayeuxMessage.fromBytes(source, index);
      if (messageI == null) return new BayeuxMessage[0];

      // Advances by the declared length, so the next entry starts after this block however much of
      // it fromBytes used.
      index += messageLen;

      array[i] = messageI;
    }

    return array;
  }

  public static BayeuxMessage fromJson(String value) {
    return MessageUtils.parseMessage(value);
  }

  public static BayeuxMessage[] arrayFromJson(String value) {
    return MessageUtils.parseMessages(value);
  }

  public Flag getSuccessful() {
    return this.successful;
  }

  /**
   * False when the reply did not say it succeeded.
   */
  public boolean isSuccessful() {
    return this.successful.hasValue() && this.successful.getValue();
  }

  public String getErrorText() {
    return this.error;
  }

  public void setSuccessful(boolean value) {
    this.successful = new Flag(value);
    super.setIsDirty(true);
  }

  public void setError(String value) {
    this.error = value;
    super.setIsDirty(true);
  }

  public TransportSet getTarget() {
    return this.target;
  }

  public String getChannelKey() {
    return this.channelKey;
  }

  /**
   * Both channel getters read the same channels array through SharedFields; setChannel and
   * setChannels each replace the whole array.
   */
  public String getChannel() {
    return SharedFields.sharedGetChannel(this.channels);
  }

  public String[] getChannels() {
    return SharedFields.sharedGetChannels(this.channels);
  }

  public ClientId getClientId() {
    return this.clientId;
  }

  public IoHolder getOptions() {
    return this.options;
  }

  public Flag getDbinValue() {
    return JsonUtils.parseBoolean(super.getExtensionValueJson("fm.dbin"));
  }

  public String getLabel() {
    return this.label;
  }

  public String getPayloadId() {
    return this.payloadId;
  }

  public KeyValueEntry[] getRecords() {
    return SharedFields.sharedGetRecords(this.records);
  }

  /**
   * Parses the fm.server extension as a JSON message array; returns null when the extension is
   * null or empty or the parse yields null.
   */
  public BayeuxMessage[] getServers() {
    String jsonI = super.getExtensionValueJson("fm.server");
    if (!Strings.isNullOrEmpty(jsonI)) {
      BayeuxMessage[] valueI = BayeuxMessage.arrayFromJson(jsonI);
      if (valueI != null) return valueI;
    }

    return null;
  }

  public NullableInt getTimeout() {
    return JsonUtils.parseInt(super.getExtensionValueJson("fm.timeout"));
  }

  public ClientId getSessionId() {
    return JsonUtils.parseStringValue(super.getExtensionValueJson("fm.sessionId"));
  }

  public ConnectionType[] getAttachments() {
    return this.attachments;
  }

  /**
   * Reads and unquotes the fm.tag extension twice, falling back to Strings.EMPTY when unquoting
   * gives null.
   */
  public String getTag() {
    return JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) != null
        ? JsonUtils.unquote(super.getExtensionValueJson("fm.tag"))
        : Strings.EMPTY;
  }

  /**
   * Derived from the channel key on each call, so it follows setChannelKey but not setChannel.
   */
  public CommandType getState() {
    return ChannelKeys.getCommandType(this.getChannelKey());
  }

  public String getOwnerId() {
    return this.ownerId;
  }

  private static byte[] toBytes(int length) {
    return ByteArrays.intToBytesBE(length);
  }

  public boolean isConnected() {
    CommandType valueI = this.getState();
    // A null state takes the reference-comparison branch, which is false unless
    // CommandType.Connect is itself null.
    return valueI != null ? valueI.equals(CommandType.Connect) : valueI == CommandType.Connect;
  }

  public void setAck(Flag value) {
    super.setExtensionValueJson("fm.ack", JsonUtils.toJsonBoolean(value), false);
    super.setIsDirty(true);
  }

  public void setTarget(TransportSet value) {
    this.target = value;
    super.setIsDirty(true);
  }

  /**
   * Convertible keys set the channel to their converted name, reserved unconvertible keys leave
   * channels unchanged, and any other key becomes the channel verbatim. Convertibility is tested
   * first, so a key that is both is still converted.
   */
  public void setChannelKey(String value) {
    this.channelKey = value;
    if (ChannelKeys.isConvertible(value)) {
      String channelValue = ChannelKeys.toChannel(value);
      this.setChannel(channelValue);
    } else if (!ChannelKeys.isReserved(value)) {
      this.setChannel(value);
    }
    super.setIsDirty(true);
  }

  public void setChannel(String value) {
    this.channels = SharedFields.sharedSetChannel(value, super.getValidateJson());
    super.setIsDirty(true);
  }

  public void setChannels(String[] values) {
    this.channels = SharedFields.sharedSetChannels(values, super.getValidateJson());
    super.setIsDirty(true);
  }

  public void setClientId(ClientId value) {
    this.clientId = value;
    super.setIsDirty(true);
  }

  public void setOptions(IoHolder value) {
    this.options = value;
    super.setIsDirty(true);
  }

  public void setDbin(Flag value) {
    super.setExtensionValueJson("fm.dbin", JsonUtils.toJsonBoolean(value), false);
    super.setIsDirty(true);
  }

  public void setLabel(String value) {
    this.label = value;
    super.setIsDirty(true);
  }

  public void setLcid(ClientId value) {
    super.setExtensionValueJson("fm.lcid", JsonUtils.toJsonStringValue(value), false);
    super.setIsDirty(true);
  }

  public void setLsid(ClientId value) {
    super.setExtensionValueJson("fm.lsid", JsonUtils.toJsonStringValue(value), false);
    super.setIsDirty(true);
  }

  public void setPayloadId(String value) {
    this.payloadId = value;
    super.setIsDirty(true);
  }

  public void setRecords(KeyValueEntry[] value) {
    this.records = SharedFields.sharedSetRecords(value, super.getValidateJson());
    super.setIsDirty(true);
  }

  public void setSessionId(ClientId value) {
    super.setExtensionValueJson("fm.sessionId", JsonUtils.toJsonStringValue(value), false);
    super.setIsDirty(true);
  }

  public void setAttachments(ConnectionType[] value) {
    this.attachments = value;
    super.setIsDirty(true);
  }

  public void setOwnerId(String value) {
    this.ownerId = value;
    super.setIsDirty(true);
  }

  // Layout: 4-byte JSON length, 4-byte data length, JSON bytes, data bytes.
  public static byte[] serialize(BayeuxMessage message) {
    // Failures from the null checks below reach the caller as the same Exception objects, not
    // wrapped.
    try {
      Holder<byte[]> bytes = new Holder<byte[]>(null);
      Holder<String> utf16 = new Holder<String>(null);
      String json = message.serializeLocked(bytes, utf16);

      {
        byte[] bytesValue = bytes.getValue();
        String stringValue = utf16.getValue();
        // Only byte bodies can be framed; a message with a string body or none is rejected, and a
        // string body is quoted in the error text.
        if (bytesValue == null) {
          if (stringValue == null) throw new Exception("Message data bytes cannot be null.");

          throw new Exception(
              Strings.format("Message data bytes cannot be null (JSON: {0}).", stringValue));
        }

        if (json == null) throw new Exception("Message JSON cannot be null.");

        byte[] jsonBytes;
        {
          Utf8Codec encoding = Utf8Codec.create();
          jsonBytes = encoding.encode(json);
        }

        // Size is the 8-byte header plus both sections. Example: 10 JSON bytes and 3 data bytes
        // give 21 bytes, JSON at 8 to 17, data at 18 to 20.
        byte[] serial =
            new byte[8 + ArrayHelper.length(jsonBytes) + ArrayHelper.length(bytesValue)];

        int offset = 0;
        ByteArrays.copy(BayeuxMessage.toBytes(ArrayHelper.length(jsonBytes)), 0, serial, offset, 4);
        offset += 4;
        ByteArrays.copy(BayeuxMessage.toBytes(ArrayHelper.length(bytesValue)), 0, serial, offset, 4);
        offset += 4;

        ByteArrays.copy(jsonBytes, 0, serial, offset, ArrayHelper.length(jsonBytes));

        offset += ArrayHelper.length(jsonBytes);

        ByteArrays.copy(bytesValue, 0, serial, offset, ArrayHelper.length(bytesValue));

        offset += ArrayHelper.length(bytesValue);
        return serial;
      }
    } catch (Throwable thrown) {
      throw BayeuxMessage.rethrow(thrown);
    }
  }

  /**
   * Writes a four-byte count, then for each message its four-byte length and serialize output, the
   * layout fromBytesArray reads; len starts at 4 for the count. Example: messages of 21 and 30
   * bytes give 4 + 25 + 34 = 63.
   */
  public static byte[] serializeArray(BayeuxMessage[] array) {
    int len = 4;
    int offset = 0;

    ArrayList<byte[]> serialList = new ArrayList<byte[]>();

    for (BayeuxMessage message : array) {
      byte[] serialItem = BayeuxMessage.serialize(message);
      serialList.add(serialItem);

      len += 4 + ArrayHelper.length(serialItem);
    }

    byte[] serialArray = new byte[len];

    ByteArrays.copy(BayeuxMessage.toBytes(ListHelper.size(serialList)), 0, serialArray, offset, 4);
    offset += 4;

    for (byte[] serialItem : serialList) {
      ByteArrays.copy(
          BayeuxMessage.toBytes(ArrayHelper.length(serialItem)), 0, serialArray, offset, 4);
      offset += 4;

      ByteArrays.copy(serialItem, 0, serialArray, offset, ArrayHelper.length(serialItem));

      offset += ArrayHelper.length(serialItem);
    }

    return serialArray;
  }

  public static String toJson(BayeuxMessage value) {
    return MessageUtils.messageToString(value);
  }

  public String toJsonString() {
    return BayeuxMessage.toJson(this);
  }

  public static String toJsonArray(BayeuxMessage[] array) {
    return MessageUtils.messagesToString(array);
  }

  /**
   * Under the lock, detaches whichever body exists, builds the JSON while it is absent, then
   * restores it; the holders pass the detached body to the caller.
   */
  private String serializeLocked(Holder<byte[]> bytesOut, Holder<String> utf16Out)
      throws Exception {
    synchronized (this.lock) {
      if (!super.hasBytes()) {
        bytesOut.setValue(null);

        utf16Out.setValue(super.getString());
        super.setString(null);

        String json = this.toJsonString();

        super.setString(utf16Out.getValue());
        return json;
      } else {
        bytesOut.setValue(super.getBytes());

        utf16Out.setValue(null);
        super.setBytes(null);

        String json = this.toJsonString();
        super.setBytes(bytesOut.getValue());
        return json;
      }
    }
  }

  // Rethrows any throwable unchecked, so checked exceptions pass without a throws clause.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
