/*
 * Describes one date separator row in the chat message list. getView inflates header_item only
 * when no recycled view is offered, caches the TextView in a HeaderHolder stored as the view's
 * tag, and fills it with text. The date is kept for getDate but never displayed. getViewType and
 * getViewRowType both report DATE_HOLDER, one as an ordinal and one as the enum.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvebex.welvebex.R;

import java.util.List;

public class DateHeader implements ListEntry {

    String date;
    String text;
    /**
     * Overwritten on every getView call with the holder of the view being bound, so it only
     * reflects the most recent binding.
     */
    HeaderHolder holder;

    /**
     * Delegates to getTag, which returns null, so this entry reports no holder.
     */
    public Object getHolder() {
        return getTag();
    }

    public DateHeader(String date, String _text) {
        this.date = date;
        this.text = _text;
    }

    public int getViewType() {
        return ChatMessageAdapter.ViewType.DATE_HOLDER.ordinal();
    }

    public String getText() {
        return text;
    }

    @Override
    public ChatMessageAdapter.ViewType getViewRowType() {
        return ChatMessageAdapter.ViewType.DATE_HOLDER;
    }

    public String getTag() {
        return null;
    }

    /**
     * A recycled convertView must carry the HeaderHolder tag set by the first branch, otherwise
     * the cast throws ClassCastException.
     */
    public View getView(LayoutInflater inflater, View convertView, int position, Object object, List<ListEntry> data) {
        // Header
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_item, null);
            holder = new HeaderHolder(convertView);
            holder.textView = (TextView)convertView.findViewById(R.id.textItem);
            convertView.setTag(holder);
        }
        else
            holder = (HeaderHolder)convertView.getTag();

        holder.textView.setText(text);
        return convertView;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String getSenderId() {
        return null;
    }

    @Override
    public void setViewType(int ordinal) {

    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public void setDate(String date) {

    }

    @Override
    public void setText(String _text) {

    }

    class HeaderHolder{
        TextView textView;

        /**
         * Ignores v; getView assigns textView right after construction.
         */
        public HeaderHolder(View v) {
        }
    }
}
