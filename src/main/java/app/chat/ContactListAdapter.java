/*
 * Binds contacts to the rows of the contact list. For a contact with a user id, it reads that
 * friend's status and user name from ChatDatabase and loads the avatar from a URL built from the
 * id. Contacts without a user id get an invite text and a fixed drawable instead. The
 * userNameLabel and imageUrl fields are shared across rows, and each branch of bindItem sets both
 * before they are used.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.RoundedImageView;

import java.util.List;

/**
 * Adapter that binds contacts to the rows of the contact list.
 */
public class ContactListAdapter extends ContactAdapter  {
	String userNameLabel;
	String imageUrl;
	ChatDatabase dbHelper;
	List<ListItem> items;
	Context context;

 /**
  * Instantiates a new contact list adapter.
  *
  * @param context the context
  * @param rowResId the rowResId
  * @param items the items
  */
	public ContactListAdapter(Context context, int rowResId, List<ListItem> items) {
		super(context, rowResId, items, true);
		dbHelper = ChatDatabase.getInstance(this.context);
		this.items = items;
		this.context = context;
	}
	
	@Override
	public void bindItem(View view, ListItem dialog, int position) {
		TextView fullNameView =  (TextView) view.findViewById(R.id.fullNameView);
		TextView titleView = (TextView) view.findViewById(R.id.nickNameView);
		TextView statusView = (TextView) view.findViewById(R.id.statusView);
		ImageView onlineDot = (ImageView) view.findViewById(R.id.imageView_onlinebadge);
		RoundedImageView userImg = (RoundedImageView) view.findViewById(R.id.userImg);
		
		// An empty user id marks a phone contact that is not a known friend. A non-empty id must
		// parse as an integer for the database lookup.
		if (!dialog.getUserId().equals("")) {
			Cursor userCursor = dbHelper.getFriend(Integer.parseInt(dialog.getUserId()));
			try {
				userCursor.moveToFirst();
				// If the cursor returns several rows, the last one's status and user name win.
				do {
					String userStatus = userCursor.getString(userCursor.getColumnIndex("status_msg"));
					userNameLabel = "(" + userCursor.getString(userCursor.getColumnIndex("user_name")) + ")";
					statusView.setText(userStatus);
					onlineDot.setVisibility(View.INVISIBLE);
				} while (userCursor.moveToNext());
			} catch (Exception E) {
				userNameLabel = "";
				statusView.setText("");
			} finally {
				userCursor.close();
			}
			imageUrl = UrlHelper.buildFullUrl(dialog.getUserId());
		}else {
			statusView.setText(context.getResources().getString(R.string.invite_to_join));
			onlineDot.setVisibility(View.INVISIBLE);
			userNameLabel = "";
			imageUrl = "drawable://2130837777";
		}

		ImageLoader.getInstance().displayImage(imageUrl, userImg, ImageOptions.avatarOptions);

		// The user name is appended in parentheses, so "Ann" with user name "ann_k" shows as
		// "Ann(ann_k)".
		titleView.setText(dialog.getTitle() + userNameLabel);

		if (dialog.isOnline()) {
			onlineDot.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_online));
		} else {
			onlineDot.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_offline));
		}

		if (dialog instanceof Contact) {
			Contact contact = (Contact) dialog;
			fullNameView.setText(contact.getFullName());

		}
	}

	/**
	 * 
	 * @return items
	 */
	public List<ListItem> getItems() {
		return items;
	}
}
