/*
 * Contract for rows shown by ChatMessageAdapter. Each entry builds or recycles its own view in
 * getView and reports its row kind both as a ViewType enum and as that enum's ordinal.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public interface ListEntry {

    String getDate();

    Object getHolder();

    void setText(String _text);

    void setPosition(int position);

    void setDate(String date);

    View getView(LayoutInflater inflater, View convertView, int position, Object object, List<ListEntry> data);

    String getSenderId();

    void setViewType(int ordinal);

    int getViewType();

    ChatMessageAdapter.ViewType getViewRowType();
}
