package app.chat;

import com.welvebex.welvebex.App;

/**
 * App's twin of SendMessageAndNotifyTask (ChatService's path) for a pending request ("fq") from
 * a user who is not yet a contact: once the user's data has been fetched, the request is stored
 * as a message from that user, with the same fields the service's twin stores.
 */
public class PendingRequestTask implements ShowHideCallback {
    final App app;
    private final String messageId;
    private final String source;
    private final String action;
    private final String dateSent;

    public PendingRequestTask(App app, String messageId, String source, String action, String dateSent) {
        this.app = app;
        this.messageId = messageId;
        this.source = source;
        this.action = action;
        this.dateSent = dateSent;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        app.storeUserMessage(messageId, source, app.session.getUserId(), app.messageText, action,
                ChatConstants.sendingStatus, dateSent, app.messageText, ChatConstants.sendingStatus, "", "", "");
    }
}
