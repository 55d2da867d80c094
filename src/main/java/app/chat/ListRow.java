/*
 * Contract for rows shown by ChatRowAdapter. Each row renders itself in getView and exposes its
 * message fields, and getViewType gives the ordinal of the RowType that getViewRowType returns.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public interface ListRow {

    String getDate();

    String getText();

    String getIsDeleted();

    String getMessageType();

    String formatText(String text, String sender, String message);

    String getSenderId();

    String getMessageid();

    View getView(LayoutInflater inflater, View convertView, int position, Object object, List<ListRow> data);

    int getViewType();

    ChatRowAdapter.RowType getViewRowType();
}
