package app.chat;

import android.net.Uri;

import com.welvebex.welvebex.services.ChatWire;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the frames the app sends on the chat socket (MainActivity.sendToService(1, frame), then
 * ChatService's webSocket.send). A chat message goes out as
 * [ChatWire.FRAME_CHAT, frame id, ["z" + recipient, ...], {ChatWire.PAYLOAD_KEY: payload}];
 * the relay hands each recipient the same frame with the sender ("z" + id) in place of the list,
 * which is the frame ChatService.handleServerMessage reads. The payload is
 * base64(Uri.encode(JSON array [header, body])), the header "type__id__date[__field...]", and text
 * bodies are base64(Uri.encode(text)), as ChatService.processIncomingMessage decodes them. Types
 * and markers are ChatService's fields, which its parser compares with. A delivery receipt is
 * [ChatWire.FRAME_RECEIPT, message id, ["z" + recipient]], an acknowledgement of a received
 * frame [FRAME_ACK, frame id]. Recipient lists come pre-joined as a","b.
 */
public class MessageUrlBuilder {
    /** The first element of the acknowledgement of a received chat frame. */
    public static final String FRAME_ACK = "ack";
    static final String GROUP_ADD = "groupadd";
    static final String GROUP_DELETE = "groupdel";
    static final String GROUP_INVITE = "groupinv";
    static final String GROUP_IMAGE = "ugrimage";
    static final String FRIEND_REQUEST = "fq";

    static String encode(String text) {
        return AppUtils.base64Encode(Uri.encode(text));
    }

    static String header(String type, String id, String date, String... fields) {
        StringBuilder header = new StringBuilder(type).append("__").append(id).append("__").append(date);
        for (String field : fields)
            header.append("__").append(field);
        return header.toString();
    }

    static JSONArray recipients(String joined) {
        JSONArray list = new JSONArray();
        if (joined != null && joined.length() > 0) {
            for (String id : joined.split("\",\""))
                list.put("z" + id);
        }
        return list;
    }

    static String chatFrame(String header, String body, String recipientsJoined) {
        try {
            String payload = encode(new JSONArray().put(header).put(body).toString());
            return new JSONArray().put(ChatWire.FRAME_CHAT).put(AppUtils.randomShortId())
                    .put(recipients(recipientsJoined))
                    .put(new JSONObject().put(ChatWire.PAYLOAD_KEY, payload)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // One-to-one messages.

    /** Text. */
    public static String buildEncodedUrlWithAuth(String messageId, String date, String text, String toUserId) {
        return chatFrame(header(ChatWire.TYPE_TEXT, messageId, date, ChatWire.TARGET_ONE_TO_ONE), encode(text), toUserId);
    }

    /** An edited text. */
    public static String buildStampedUrlWithRelay(String messageId, String date, String text, String toUserId) {
        return chatFrame(header(ChatWire.TYPE_EDIT, messageId, date, ChatWire.TARGET_ONE_TO_ONE), encode(text), toUserId);
    }

    /** A sticker, emoticon or sound effect: its type and name. */
    public static String buildSoundEffectUrl(String messageId, String date, String stickerName, String toUserId, String type) {
        return chatFrame(header(type, messageId, date, ChatWire.TARGET_ONE_TO_ONE), encode(stickerName), toUserId);
    }

    /** An uploaded image, video or voice message: its type and the server's name of the file. */
    public static String buildEncodedUrlWithRelay(String type, String messageId, String date, String mediaName, String toUserId) {
        return chatFrame(header(type, messageId, date, ChatWire.TARGET_ONE_TO_ONE), encode(mediaName), toUserId);
    }

    /** Presence: typing on, typing off, recording on, recording off. */
    public static String buildStampedUrlTyped(String toUserId) {
        return presence(ChatWire.TYPE_TYPING_ON, toUserId);
    }

    public static String buildStampedUrlAlt(String toUserId) {
        return presence(ChatWire.TYPE_TYPING_OFF, toUserId);
    }

    public static String buildStampedUrlTag(String toUserId) {
        return presence(ChatWire.TYPE_RECORDING_ON, toUserId);
    }

    public static String buildStampedUrlOffset(String toUserId) {
        return presence(ChatWire.TYPE_RECORDING_OFF, toUserId);
    }

    static String presence(String type, String toUserId) {
        return chatFrame(header(type, AppUtils.randomShortId(), ChatDateUtils.currentDateTime(), ChatWire.TARGET_ONE_TO_ONE), "", toUserId);
    }

    /** The chat was seen. */
    public static String buildStampedUrlNoParams(String toUserId) {
        return chatFrame(header(ChatWire.TYPE_SEEN, AppUtils.randomShortId(), ChatDateUtils.currentDateTime()), "", toUserId);
    }

    /** A friend request. */
    public static String buildStampedUrlSuffix(String toUserId) {
        return chatFrame(header(FRIEND_REQUEST, AppUtils.randomShortId(), ChatDateUtils.currentDateTime()), "", toUserId);
    }

    // Own profile changes, to the users listed.

    /** The profile changed; the body tells whether the receiver fetches it again. */
    public static String buildEncodedUrlWithChannel(String refetch, String toUserIds) {
        return chatFrame(header(ChatWire.TYPE_PROFILE, AppUtils.randomShortId(), ChatDateUtils.currentDateTime()), encode(refetch), toUserIds);
    }

    /** A deleted one-to-one message (OneToOneChatActivity.handleStatusChange passes its id). */
    public static String buildUrlWithDefaults(String toUserId, String messageId, String date) {
        return chatFrame(header(ChatWire.TYPE_DELETE, messageId, date, ChatWire.TARGET_ONE_TO_ONE), "", toUserId);
    }

    /** The status text changed. */
    public static String buildJsonArrayUrl(String statusText, String toUserIds) {
        return chatFrame(header(ChatWire.TYPE_STATUS, AppUtils.randomShortId(), ChatDateUtils.currentDateTime()), encode(statusText), toUserIds);
    }

    /** A profile picture (own: the one-to-one marker) or a group picture changed. */
    public static String buildStampedUrlWithEmpty(String target, String toUserIds) {
        return chatFrame(header(GROUP_IMAGE, AppUtils.randomShortId(), ChatDateUtils.currentDateTime(), target), "", toUserIds);
    }

    // Group messages.

    /** Group text. */
    public static String buildEncodedUrlWithSender(String messageId, String date, String text, String groupId, String members) {
        return chatFrame(header(ChatConstants.groupTextType, messageId, date, groupId), encode(text), members);
    }

    /** An edited group text. */
    public static String buildEncodedUrlWithFields(String messageId, String date, String groupId, String text, String members) {
        return chatFrame(header(ChatWire.TYPE_EDIT, messageId, date, groupId), encode(text), members);
    }

    /** A deleted group message. */
    public static String buildUrlWithFields(String messageId, String date, String groupId, String members) {
        return chatFrame(header(ChatWire.TYPE_DELETE, messageId, date, groupId), "", members);
    }

    /** Group media or file: the uploaded file's address and its type. */
    public static String buildEncodedUrlWithPayload(String mediaUrl, String type, String messageId, String date, String groupId, String members) {
        return chatFrame(header(type, messageId, date, groupId), encode(mediaUrl), members);
    }

    /** A group sticker or sound effect. */
    public static String buildSoundEffectUrlWithPayload(String type, String messageId, String date, String name, String groupId, String members) {
        return chatFrame(header(type, messageId, date, groupId), encode(name), members);
    }

    /** A new group: its id, name and picture; the body lists the members. */
    public static String buildStampedUrlWithRelayId(String name, String groupId, String photo, String members, String participants) {
        return chatFrame(header(GROUP_ADD, AppUtils.randomShortId(), ChatDateUtils.currentDateTime(), groupId, encode(name), photo),
                participants, members);
    }

    /** Members invited to a group; the body lists all members. */
    public static String buildStampedUrlWithRelay(String allUserIds, String groupName, String groupId, String members, String userIds) {
        return chatFrame(header(GROUP_INVITE, AppUtils.randomShortId(), ChatDateUtils.currentDateTime(), encode(groupName), groupId),
                userIds, members);
    }

    /** A user left a group; the body lists the members who stay. */
    public static String buildEncodedUrlWithStamp(String remainingUserIds, String groupId, String userName, String members) {
        return chatFrame(header(GROUP_DELETE, AppUtils.randomShortId(), ChatDateUtils.currentDateTime(), groupId, encode(userName)),
                remainingUserIds, members);
    }

    // Calls. Their dates are UTC, as the receiver measures a call's age against UTC.

    /** A one-to-one call of the given kind (voice or video); the body is the conversation id. */
    public static String buildStampedUrlTriple(String toUserId, String callKind, String conversationId) {
        return chatFrame(header(callKind, AppUtils.randomShortId(), ChatDateUtils.currentDateTimeUtc(), ChatWire.TARGET_ONE_TO_ONE),
                conversationId, toUserId);
    }

    /** A group call to the members listed. */
    public static String buildTimestampedUrlWithFormat(String messageId, String groupId, String callKind, String members) {
        return chatFrame(header(callKind, messageId, ChatDateUtils.currentDateTimeUtc(), groupId), groupId, members);
    }

    /** The call was accepted. */
    public static String buildStampedUrlWithSender(String conversationId, String toUserId, String messageId) {
        return callAnswer(ChatWire.TYPE_CALL_ACCEPT, messageId, conversationId, toUserId);
    }

    /** The call was rejected. */
    public static String buildStampedUrlPairAlt(String toUserId, String conversationId) {
        return callAnswer(ChatWire.TYPE_CALL_REJECT, AppUtils.randomShortId(), conversationId, toUserId);
    }

    /** Busy: the call came while another was on. */
    public static String buildCallUrl(String conversationId, String toUserId) {
        return callAnswer(ChatWire.TYPE_CALL_BUSY, AppUtils.randomShortId(), conversationId, toUserId);
    }

    /** The call ended (a missed call for whoever did not answer). */
    public static String buildStampedUrlPair(String toUserIds, String conversationId) {
        return callAnswer(ChatWire.TYPE_CALL_STOP, AppUtils.randomShortId(), conversationId, toUserIds);
    }

    static String callAnswer(String type, String id, String conversationId, String toUserIds) {
        return chatFrame(header(type, id, ChatDateUtils.currentDateTimeUtc(), ChatWire.TARGET_ONE_TO_ONE), conversationId, toUserIds);
    }

    // Frames about frames.

    /** The receipt of a message, to its sender. */
    public static String buildDatedUrl(String toUserId, String messageId) {
        return new JSONArray().put(ChatWire.FRAME_RECEIPT).put(messageId).put(recipients(toUserId)).toString();
    }

    /** The acknowledgement of a chat frame received. */
    public static String buildQuotedUrl(String frameId) {
        return new JSONArray().put(FRAME_ACK).put(frameId).toString();
    }
}
