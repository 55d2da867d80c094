/*
 * Receives the outcome of a media upload. On success, onDetailedEvent marks the sent list item
 * delivered according to the file type, updates the message row through the owner's database,
 * broadcasts an adapter refresh, registers the message with the app's chat session when the
 * service is bound, and starts a delivery check. On failure, onEvent marks the stored message
 * failed and broadcasts that state.
 */
package app.chat;

import android.content.Context;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.messages.CheckDelivered;

class UploadResultHandler implements EventCallback{
    private final String groupId;
    private final String chatDestId;
    private final String chatDestName;
    private final String type;
    private final Context context;
    private final String messageCode;
    final FileUploader owner;
    UploadResultHandler(FileUploader owner, String type, Context context, String chatDestId, String chatDestName, String groupId, String messageCode){
        this.chatDestId = chatDestId;
        this.chatDestName = chatDestName;
        this.context = context;
        this.owner = owner;
        this.groupId = groupId;
        this.type = type;
        this.messageCode = messageCode;
    }
    @Override
    public void onDetailedEvent(String responseState , String uacode, String lastImageName,  Object lastImage, String newName){
        String msgType = null;
           // The type decides which item class lastImage is cast to. "jpg" stores the new name as
           // the image path, while "mp4" and "m4a" store it as the uuid. Any other type leaves
           // msgType null and the item untouched, and a mismatched item class throws
           // ClassCastException.
           if (type.equals("jpg")) {
               msgType = ChatConstants.imageType;
               SenderImageItem lstImage = (SenderImageItem) lastImage;
               lstImage.setImagePath(lastImageName);
               lstImage.setText(ChatConstants.deliveredState);
            }else if (type.equals("mp4")) {
               msgType = ChatConstants.videoType;
               SentVideoItem lstImage = (SentVideoItem) lastImage;
               lstImage.setUuid(lastImageName);
               lstImage.setText(ChatConstants.deliveredState);
            }else if (type.equals("m4a")) {
               msgType = ChatConstants.voiceType;
               VoiceSenderItem lstImage = (VoiceSenderItem) lastImage;
               lstImage.setUuid(lastImageName);
               lstImage.setText(ChatConstants.deliveredState);
            }
           owner.db.updateMessageDelivered(responseState, uacode, ChatConstants.deliveredState);
            // responseState must be a decimal integer here, or Integer.parseInt throws
            // NumberFormatException and the steps below are skipped.
            owner.db.updateCustomMessageId(Integer.parseInt(responseState), lastImageName, uacode);
            BroadcastSender.sendReceived(context, uacode, ChatConstants.adapterAction, "notify_adapter");

           // The session is registered only while the service is bound. Only when startChatSession
           // returns true are both the read and the incoming message collections updated for this
           // response id.
           if (MainActivity.getInstance().isServiceBound()) {
               if (App.getInstance().startChatSession(Integer.parseInt(responseState), context, lastImageName, chatDestId, chatDestName, uacode, msgType)){
                       App.getInstance().updateMessageContent(App.getInstance().getReadMessages(), responseState, "sender_id", false);
                       App.getInstance().updateMessageContent(App.getInstance().getIncomingMessages(), responseState, "sender_id", false);
               }
           }
            // Runs whether or not the service is bound, using the activity held in
            // OneToOneChatActivity's static field.
            new CheckDelivered(OneToOneChatActivity.activity, uacode, lastImageName, String.valueOf(responseState));
    }

    @Override
    public void onEvent(String responseState, String uCode , Object sentitem) {
        // Ignores its arguments and marks failed the message identified by the groupId and
        // messageCode stored at construction.
        owner.db.updateMessageFailed( groupId, messageCode, ChatConstants.failedState);
        BroadcastSender.sendReceived(context, messageCode, ChatConstants.failedState, "notify_adapter");
    }
}
