package fm.icelink.simple;

import fm.icelink.Candidate;
import fm.icelink.OfferAnswer;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;
import app.chat.DynamicObject;
import app.chat.Utf8Codec;

/**
 * Represents a SIMPLE message structure sent through a SIMPLE protocol <see cref="Transfer"/>.
 */
public class Message extends DynamicObject {

    /*
     * Converts a byte array to a message.
     * @param bytes The byte array.
     * @return The message, or <c>null</c> if the byte array is invalid.
     */
    public static Message fromBytes(byte[] bytes) {
        // Frame layout: a 4-byte length prefix that counts itself, then UTF-8 JSON. Arrays shorter
        // than the prefix yield null.
        if (ArrayHelper.length(bytes) < 4) {
            return null;
        }
        int length = ByteArrays.readIntBE(bytes, 0);
        // The declared length must equal the whole array. A short array or trailing bytes yield
        // null, so callers must slice out a single frame first.
        if (length != ArrayHelper.length(bytes)) {
            return null;
        }
        // For example, a 10-byte JSON body arrives as a 14-byte frame with prefix 14, and bytes 4
        // to 13 are decoded.
        return Message.fromJson(Utf8Codec.create().decode(bytes, 4, length - 4));
    }

    /*
     * Converts a JSON string to a message.
     * @param json The JSON string.
     * @return The message.
     */
    public static Message fromJson(String json) {
        return Serializer.deserializeSimpleMessage(json);
    }

    /*
     * Gets the candidate label.
     * @return The label.
     */
    public static String getCandidateLabel() {
        return "candidate";
    }

    /*
     * Gets the offer-answer label.
     * @return The label.
     */
    public static String getOfferAnswerLabel() {
        return "offer-answer";
    }

    /*
     * Gets the register label.
     * @return The label.
     */
    public static String getRegisterLabel() {
        return "register";
    }

    /*
     * Gets the unregister label.
     * @return The label.
     */
    public static String getUnregisterLabel() {
        return "unregister";
    }

    /*
     * Gets whether a byte array contains a message.
     * @param bytes The byte array.
     * @param bytesUsed The size of the message.
     * @return True if the byte array contains a message; otherwise, false.
     */
    public static boolean hasMessage(byte[] bytes, ValueHolder bytesUsed) {
        // When the prefix is incomplete, bytesUsed is set to 0 so callers see that nothing can be
        // consumed yet.
        if (ArrayHelper.length(bytes) < 4) {
            bytesUsed.setValue(0);
            return false;
        }
        // bytesUsed holds the declared length even when the result is false, for example when the
        // frame is not fully buffered.
        bytesUsed.setValue(ByteArrays.readIntBE(bytes, 0));
        // A declared length of 0 to 3 passes this check, but fromBytes then rejects the short
        // slice and returns null.
        return bytesUsed.getValue() >= 0 && bytesUsed.getValue() <= ArrayHelper.length(bytes);
    }

    /*
     * Converts a message to a byte array.
     * @param message The message.
     * @return The byte array.
     */
    public static byte[] toBytes(Message message) {
        String json = Message.toJson(message);
        byte[] buffer = Utf8Codec.create().encode(json);
        // The prefix counts encoded UTF-8 bytes, not characters, so multi-byte text is sized
        // correctly.
        int length = ArrayHelper.length(buffer);
        ByteWriter writer = new ByteWriter();
        // The prefix includes its own 4 bytes: a 20-byte body is written with prefix 24.
        writer.write(ByteArrays.intToBytesBE(length + 4));
        writer.write(buffer);
        return writer.toByteArray();
    }

    /*
     * Converts a message to a JSON string.
     * @param message The message.
     * @return The JSON string.
     */
    public static String toJson(Message message) {
        return Serializer.serializeSimpleMessage(message);
    }

    /*
     * Converts a byte array to a message.
     * @param bytes The byte array.
     * @param bytesUsed The size of the message.
     * @return The message, or <c>null</c> if the byte array is invalid.
     */
    public static Message tryFromBytes(byte[] bytes, ValueHolder bytesUsed) {
        if (Message.hasMessage(bytes, bytesUsed)) {
            // Only the first bytesUsed bytes are decoded. Any bytes after them are left for the
            // caller to handle.
            return Message.fromBytes(ByteArrays.copyRange(bytes, 0, bytesUsed.getValue()));
        } else {
            return null;
        }
    }

    private String _clientId;
    private String _groupName;
    private Candidate _candidate;
    private String _label;
    private OfferAnswer _offerAnswer;
    private String _peerClientId;

    /*
     * Create a new message.
     */
    Message() {
    }

    /**
     * Create a new message.
     * @param label The label.
     * @param clientId The client ID.
     */
    public Message(String label, String clientId) {
        this(label, clientId, null);
    }

    /**
     * Create a new message.
     * @param label The label.
     * @param clientId The client ID.
     * @param peerClientId The peer client ID.
     */
    public Message(String label, String clientId, String peerClientId) {
        super();
        try {
            // A label is required because Client dispatches incoming messages by label alone.
            if (label == null) {
                throw new Exception("label cannot be null.");
            }
            setLabel(label);
            setClientId(clientId);
            setPeerClientId(peerClientId);
        } catch (Throwable thrown) {
            // Lets the checked exception leave the constructor without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Gets the candidate.
     */
    public Candidate getCandidate() {
        return _candidate;
    }
    public void setCandidate(Candidate value) {
        _candidate = value;
    }

    /**
     * Gets the client ID.
     */
    public String getClientId() {
        return _clientId;
    }

    /*
     * Sets the client ID.
     */
    void setClientId(String value) {
        _clientId = value;
    }

    /**
     * Gets the group name.
     */
    public String getGroupName() {
        return _groupName;
    }

    /**
     * Sets the group name.
     */
    public void setGroupName(String value) {
        _groupName = value;
    }

    /**
     * Gets the label.
     */
    public String getLabel() {
        return _label;
    }

    /*
     * Sets the label.
     */
    void setLabel(String value) {
        _label = value;
    }

    /**
     * Gets the offer-answer.
     */
    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
    }
    public void setOfferAnswer(OfferAnswer value) {
        _offerAnswer = value;
    }

    /**
     * Gets the peer client ID.
     */
    public String getPeerClientId() {
        return _peerClientId;
    }

    /*
     * Sets the peer client ID.
     */
    void setPeerClientId(String value) {
        _peerClientId = value;
    }

    /**
     * Converts the message to a byte array.
     * @return The byte array.
     */
    public byte[] toBytes() {
        return Message.toBytes(this);
    }

    /**
     * Converts the message to a JSON string.
     * @return The JSON string.
     */
    public String toJson() {
        return Message.toJson(this);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged. The method never
        // returns, and its return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
