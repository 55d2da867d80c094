/*
 * Describes a section title row for ChatRowAdapter lists. getView reuses convertView when one is
 * given, otherwise it inflates header_item, then looks up textItem and sets the stored text on
 * every call. Only getDate and the built view expose stored data; the message accessors return
 * null.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvebex.welvebex.R;

import java.util.List;

public class SectionHeader implements ListRow
{

    String date;
    String text;

    public SectionHeader(String date, String _text)
    {
        this.date = date;
        this.text = _text;
    }

    public int getViewType()
    {
        return ChatRowAdapter.RowType.SECTION_HEADER.ordinal();
    }

    @Override
    public ChatRowAdapter.RowType getViewRowType() { return ChatRowAdapter.RowType.SECTION_HEADER; }

    /**
     * No holder is cached here, unlike DateHeader, so findViewById runs on each bind. A recycled
     * view without textItem would leave sectionView null.
     */
    public View getView(LayoutInflater inflater, View convertView, int position, Object object, List<ListRow> data)
    {
        // Header
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.header_item, null);
        }
        TextView sectionView = (TextView)convertView.findViewById(R.id.textItem);
        sectionView.setText(text);
        return convertView;
    }

    public String getDate()
    {
        return date;
    }

    public String getText() { return null; }

    public String getMessageType() { return null; }

    public String formatText(String text, String sender, String message){ return null; }

    public String getSenderId() { return null; }

    public String getMessageid() { return null; }

    @Override
    public String getIsDeleted() {return null;}
}
