/*
 * Show/hide callback bound to a ChatProfileView; both hooks have empty bodies, so showing or
 * hiding runs no code here.
 */
package app.chat;

import com.welvebex.welvebex.activities.ChatProfileView;

public class ChatProfileCallback implements ShowHideCallback {
    final ChatProfileView owner;

    public ChatProfileCallback(final ChatProfileView owner) {
        this.owner = owner;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

}
