/*
 * Plays the message's sound on click: the text gets .mp3 appended unless it already ends with it,
 * so alert becomes alert.mp3, and the name then goes through ChatService.mapLegacyName.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.services.ChatService;

class RenameFileClickListener implements View.OnClickListener {

    final GroupChatMessageItem holder;

    RenameFileClickListener(GroupChatMessageItem holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String text = holder.currentMessage.getText();
        if (!text.endsWith(".mp3")) {
            text = text + ".mp3";
        }
        String encodedName = ChatService.mapLegacyName(text);
        holder.settings.playSound(encodedName);
    }
}
