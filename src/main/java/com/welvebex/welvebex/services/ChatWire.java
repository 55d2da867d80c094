package com.welvebex.welvebex.services;

/**
 * ChatService's encoded string table and its decoder, moved here unchanged so that the wire
 * tokens of the chat frames can stand as named fields that compile on their own: ChatService's
 * parser compares with these fields, MessageUrlBuilder builds frames from them and ChatConstants
 * names them, so sender and receiver use one value.
 */
public final class ChatWire {
  static final byte[] encodedData = {66, -7, -74, 88, -7, 5, -22, 10, -19, -14, -1, -18, -8, -18, -21, -8, -9, -21, -6, -7, 15, -39, 5, -22, -7, 5, -22, 0, -4, -6, -28, 10, -21, 15, -11, -9, -19, -4, -10, -14, -12, -4, 0, -20, 6, -13, 3, -15, -7, -17, -1, -23, -9, 9, -15, -7, 4, -4, -10, -19, -7, -1, -23, -9, 9, -15, -7, -21, 14, -28, -7, -15, -21, -3, -10, -4, -10, -14, -19, 7, -14, 0, 2, -9, 4, -21, -1, -19, -9, -10, -5, -19, -4, -10, -14, -11, -2, -3, -3, -11, -17, -5, -20, -6, -15, -4, -2, -4, 6, -26, -10, 5, -60, 6, -28, -5, -19, -12, -2, -3, -3, -11, -17, -19, -13, -4, 0, -20, 6, -10, -16, -19, -7, -10, 10, -28, -10, -7, 5, -23, -9, 1, -15, -8, -4, -4, -15, -4, -2, -3, -3, -11, -17, -1, -23, -9, 9, -15, -7, -4, -11, -6, 0, -12, -12, -2, -5, -9, 48, 2, -9, -61, -14, -2, -28, 62, -61, -26, 8, -10, -26, 60, -62, -21, -7, 53, -61, -14, -2, -28, -21, -2, 4, -14, -17, -10, -14, -2, -28, -2, -1, -23, -9, 9, -15, -7, -20, -6, -15, -4, -54};
  static int seed = 142;

  // the first element of the server's reply to the login frame, and the status of a successful login
  public static final String FRAME_LOGIN = decodeKey(44, (byte) encodedData[141], (short) 24);
  public static final String LOGIN_OK = decodeKey(109, (byte) (encodedData[175] + 1), (byte) -encodedData[51]);
  // the first element of a chat frame
  public static final String FRAME_CHAT = decodeKey((short) encodedData[27], (byte) -encodedData[130], (byte) -encodedData[51]);
  // the first element of a delivery receipt frame
  public static final String FRAME_RECEIPT = decodeKey(98, (byte) -encodedData[130], (byte) -encodedData[51]);
  // the key of the payload in a chat frame's fourth element
  public static final String PAYLOAD_KEY = decodeKey(97, (short) 68, (byte) -encodedData[14]);
  // header field 3 of a one-to-one message (else a group id)
  public static final String TARGET_ONE_TO_ONE = decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18));
  // the profile-changed body that asks for a full refetch
  public static final String FLAG_SET = decodeKey(44, (byte) encodedData[141], (short) 24);
  // the three media types, in the order the media branch tells them apart (image, video, voice)
  public static final String TYPE_MEDIA_FIRST = decodeKey(154, (short) 70, (byte) -encodedData[45]);
  public static final String TYPE_MEDIA_SECOND = decodeKey((short) encodedData[175], (short) 70, (byte) -encodedData[45]);
  public static final String TYPE_MEDIA_THIRD = decodeKey(165, (short) 57, (byte) -encodedData[45]);
  // profile changed
  public static final String TYPE_PROFILE = decodeKey(51, (short) 69, (byte) -encodedData[49]);
  // one-to-one text
  public static final String TYPE_TEXT = decodeKey((short) encodedData[68], (short) 51, (byte) encodedData[68]);
  // message edited
  public static final String TYPE_EDIT = decodeKey(198, (byte) encodedData[185], (byte) -encodedData[6]);
  // message deleted
  public static final String TYPE_DELETE = decodeKey((short) -encodedData[130], (byte) (-encodedData[130] | 0x24), (byte) -encodedData[6]);
  // status text changed
  public static final String TYPE_STATUS = decodeKey(78, (short) 69, (byte) -encodedData[11]);
  // presence: typing on/off, recording on/off (the twin chain in App tells them apart in this order)
  public static final String TYPE_TYPING_ON = decodeKey((short) (encodedData[3] - 1), (short) 57, (byte) -encodedData[11]);
  public static final String TYPE_TYPING_OFF = decodeKey((short) (seed | 0x20), (short) 57, (byte) encodedData[20]);
  public static final String TYPE_RECORDING_ON = decodeKey(94, (short) 57, (byte) -encodedData[49]);
  public static final String TYPE_RECORDING_OFF = decodeKey(119, (short) 57, (byte) encodedData[68]);
  // message seen
  public static final String TYPE_SEEN = decodeKey(81, (byte) (encodedData[185] - 1), (byte) -encodedData[14]);
  // call answers: accepted, rejected, busy, stopped (in the order of App's twin chain and
  // of CallStateReceiver)
  public static final String TYPE_CALL_ACCEPT = decodeKey(178, (byte) -encodedData[171], (byte) -encodedData[43]);
  public static final String TYPE_CALL_REJECT = decodeKey((short) -encodedData[43], (byte) -encodedData[171], (byte) -encodedData[43]);
  public static final String TYPE_CALL_BUSY = decodeKey((short) (seed + 1), (byte) -encodedData[171], (byte) -encodedData[8]);
  public static final String TYPE_CALL_STOP = decodeKey((short) (seed - 4), (byte) -encodedData[171], (byte) -encodedData[8]);

  /**
   * Builds a string of 25 - size bytes, so size 24 gives a one-byte result. The first byte is
   * start + 48. Each following byte is the previous value minus encodedData[keyIndex] minus 9,
   * where keyIndex starts at 210 - index and moves up by one per byte. The (int, short, short)
   * signature means byte arguments widen silently.
   */
  static String decodeKey(int index, short start, short size) {
    int position = -1;
    int keyIndex = 210 - index;
    int length = 25 - size;
    int value = start + 48;
    final byte[] key = encodedData;
    final byte[] result = new byte[length];
    int lastIndex = length - 1;
    if (key == null) {
      value = value + -keyIndex - 9;
      keyIndex++;
    }
    while (true) {
      position++;
      result[position] = (byte) value;
      if (position == lastIndex) {
        // The hibyte-0 String constructor maps each byte to the char with the same low eight bits,
        // so negative values become chars 128 to 255. The result is interned, so equal results are
        // the same String instance.
        return new String(result, 0).intern();
      }
      value = value + -key[keyIndex] - 9;
      keyIndex++;
    }
  }}
