/*
 * Binds each ListItem to a chat-list row: status, date, title, avatar, unread badge and online
 * dot. The compact flag switches the row to group mode. In that mode the online dot is hidden, and
 * the avatar is loaded from a path built from the dialog id using the group image options.
 * setItems replaces the held list and sorts and indexes it only for group activities.
 */
package app.chat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.BadgeView;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.SquareImageView;

import java.util.List;

/**
 * The Class ChatListAdapter extends ContactAdapter Class.
 * Binds chats and groups to the rows of the chat list.
 */
public class ChatListAdapter extends ContactAdapter {
	Context context;
	List<ListItem> items;
	boolean compact = false;

	/**
	 * Compact is kept here and can be changed later with setCompact. The next bindItem call picks
	 * it up.
	 */
	public ChatListAdapter(Context context, int rowResId, List<ListItem> items, boolean Compact, boolean groupActivity) {
		super(context, rowResId, items,groupActivity);

		this.context = context;
		this.items = items;
		this.compact=Compact;
	}
	
	@Override
	public void bindItem(View view, ListItem dialog, int position) {
		TextView fullNameView =  (TextView) view.findViewById(R.id.fullNameView);
		TextView titleView = (TextView) view.findViewById(R.id.nickNameView);
		TextView statusView = (TextView) view.findViewById(R.id.statusView);
		TextView dateView = (TextView) view.findViewById(R.id.textView_date);
		SquareImageView userImg = (SquareImageView) view.findViewById(R.id.userImg);
		BadgeView unreadCountView = (BadgeView) view.findViewById(R.id.badgeView);
		ImageView onlineDot = (ImageView) view.findViewById(R.id.imageView_onlinebadge);

		// A null status leaves the view's previous text untouched, so a reused row can still show
		// an earlier item's status.
		if (dialog.getStatusText() != null) {
			statusView.setText(dialog.getStatusText());
		}
		dateView.setText(dialog.getDateText());

		titleView.setText(dialog.getTitle());

		if(!compact){
			onlineDot.setVisibility(View.VISIBLE);
		}else{
			onlineDot.setVisibility(View.INVISIBLE);
		}
		// The item's image URL acts only as an on/off switch in compact mode. There, the actual
		// URL is rebuilt from the dialog id.
		if(dialog.getImageUrl()!=null){
			userImg.setVisibility(View.VISIBLE);
			
			String url=dialog.getImageUrl();
			DisplayImageOptions io=null;
			if(compact){
				io=ImageOptions.groupOptions;
				url=UrlHelper.buildPath(dialog.getDialogId());
			}else io=ImageOptions.userOptions;
			
			ImageLoader.getInstance().displayImage(url, userImg, io);
		}
		else userImg.setVisibility(View.INVISIBLE);
		// A count of 0 hides the badge, and any other value, negative included, is shown as its
		// decimal text.
		if (dialog.getUnreadCount() != 0) {
			unreadCountView.setText("" + dialog.getUnreadCount());
			unreadCountView.setVisibility(View.VISIBLE);
		} else {
			unreadCountView.setVisibility(View.INVISIBLE);
		}

		if (dialog.isOnline()) {
			onlineDot.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_online));
		} else {
			onlineDot.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_offline));
		}

		// Contacts bound through this adapter always get an empty full-name line.
		if (dialog instanceof Contact) {
			Contact contact = (Contact) dialog;
			fullNameView.setText("");

		}
	}
	
	/**
	 * 
	 * @return items
	 */
	public List<ListItem> getItems() {
		return items;
	}
	
	/**
	 * Sets the items.
	 *
	 * @param items the new items
	 * @param groupActivity the group activity
	 */
	public void setItems(List<ListItem> items, boolean groupActivity) {
		// The list is stored before sortAndIndex runs, and sorting is skipped when groupActivity
		// is false.
		this.items = items;
		if (groupActivity)
			sortAndIndex(items);
	}

	/**
	 * Sets the compact.
	 *
	 * @param Compact the new compact
	 */
	public void setCompact(boolean Compact) {
		this.compact = Compact;
	}
}
