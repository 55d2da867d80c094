/*
 * Chat list entry for an outgoing sticker or image message. The constructor maps the emoticon name
 * to a local drawable name and formats the display time. getView then binds a cached
 * StickerViewHolder and, by message type, shows the drawable either in a fixed-size ImageView or
 * as an animated Gif_View placed in a RelativeLayout. The Gif_View is built once per row and kept
 * in the row, so scrolling moves the same animation between recycled list views. The delivery icon
 * is chosen from status, which setText replaces.
 */
package app.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StickerRow implements ListEntry {
	
	String timestamp;
	DateFormat dateFormat = null;
	String timeText;
	String timeRaw;
	Context context;
	Gif_View gifView = null;
	String messageType;
	
	Date date = null;
	private String imageName;
	private String messageId;
	private String status;
	List<ListEntry> items;
	/**
	 * The entry getView was called with, cast to StickerRow; its message type and Gif_View drive
	 * the first branch and the animated cases.
	 */
	StickerRow previousItem;
	
	StickerViewHolder holder;
    private static int seed = 253;
    private static final byte[] encodedText = { 69, 97, 52, 105, 12, 12, 12,
		-64, 44, 12, -20, 67, 12, -16, 12, -2, 63, 12, -39, 69, 12, -71,
		70, 12, 12 };
	
	@Override
	public Object getHolder() {
		return getLabel();
	}
	
	/**
	 * imageName holds the result of ChatService.mapEmoticonToLocal and is later resolved with
	 * getIdentifier as a drawable resource name in this app's package.
	 */
	public StickerRow(String emoticonName, String messageId, String status, String timestamp, Context context, String messageType) {
		this.imageName = ChatService.mapEmoticonToLocal(emoticonName);
		this.messageId = messageId;
		this.timestamp = timestamp;
		this.context = context;
		this.messageType = messageType;
		
		// seed & 3 is 1 (253 is binary 11111101), so this calls decodeString(1, 1, 1): size 22,
		// with table reads from index 4 to 24.
		this.dateFormat = new SimpleDateFormat(decodeString((byte) (seed & 3), (byte) (seed & 3),
			(byte) (seed & 3)).intern());
		
		try {
			// On a ParseException timeText stays null and the time view shows empty text.
			String timestamp1 = ChatDateUtils.reformatToTimestamp(timestamp);
			timeText = timestamp1;
		} catch (ParseException e) {}
		
		try {
			timeRaw = timestamp;
		} catch (Exception e){}
		
		this.status = status;
		
	}
	
	public String getLabel() {
		// decodeString(0, 0, 0) has size 1, so it writes one byte computed from start alone and
		// returns before any table read; position 25 would be past the table's last index, 24.
		return decodeString(0, (short) 0, (byte) 0).intern();
	}

	public String getMessageId() {
		return messageId;
	}
	
	public boolean matchesMessageId(String s) {
		if (messageId.equals(s))
			return true;
		return false;
	}
	
	@Override
	public void setText(String text) {
		this.status = text;
	}

	@Override
	public int getViewType() {
		return ChatMessageAdapter.ViewType.SENDER_STICKIMAGE.ordinal();
	}

	@Override
	public ChatMessageAdapter.ViewType getViewRowType() {
		return ChatMessageAdapter.ViewType.SENDER_STICKIMAGE;
	}

	@Override
	public void setViewType(int viewType) {
	}

	@Override
	public void setPosition(int position) {
	}

	public void setGifView(Gif_View gifView) {
		this.gifView = gifView;
	}
	
	public Gif_View getGifView() {
		return gifView;
	}
	
	public String getMessageType() {
		return this.messageType;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, int position, Object item, List<ListEntry> objects) {
		
		this.items = objects;
		// item must be a StickerRow or this cast throws ClassCastException.
		previousItem = (StickerRow) item;
		
		if (convertView == null) {
			// The holder is created before inflation; its constructor ignores the view, and the
			// child views are looked up and stored right after.
			holder = new StickerViewHolder(convertView);
			convertView = (View) inflater.inflate(R.layout.conversation_row_stick_image_sender, null);
			holder.imageHolder = (RelativeLayout) convertView.findViewById(R.id.relative_imageholder);
			holder.timeView = (TextView) convertView.findViewById(R.id.textView_time);
			holder.stickImage = (ImageView) convertView.findViewById(R.id.imageview_stick_image);
			holder.deliveryStatus = (ImageView) convertView.findViewById(R.id.imageView_deleverystatus);
			// The tag lets a recycled view skip the findViewById calls on later binds.
			convertView.setTag(holder);
		} else {
			holder = (StickerViewHolder) convertView.getTag();
		}
		
		
		// This first test reads the passed item's message type, while the next two read this row's
		// own messageType.
		if (previousItem.getMessageType().equals(ChatConstants.stickImageKey)) {
			// RelativeLayout.LayoutParams sizes are in pixels: 400 by 300 for a stick image, shown
			// in the plain ImageView with the GIF holder hidden.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(400, 300);
			holder.stickImage.setLayoutParams(relativeParams);
			holder.imageHolder.setVisibility(View.GONE);
			holder.stickImage.setVisibility(View.VISIBLE);
			// getIdentifier returns 0 when no drawable has this name.
			int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
			holder.stickImage.setImageResource(resId);
		} else if (messageType.equals(ChatConstants.localImageKey)) {
			
			// Known stickers are animated where the platform allows it; unknown names fall back to
			// the static drawable at the same 150 by 150 size.
			if (ChatService.isKnownSticker(imageName)) {
				// Below API level 11 the static drawable is shown instead of a Gif_View.
				if (Build.VERSION.SDK_INT >= 11) {  

					// The null check reads this row's gifView, while the new view is stored on
					// item; the two are the same object when item is this row.
					if (gifView == null) {
						int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
						Gif_View gif = new Gif_View(context, resId);
						previousItem.setGifView(gif);
						RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(150, 150);
						gif.setLayoutParams(relativeParams);
						holder.imageHolder.setVisibility(View.VISIBLE);
						holder.stickImage.setVisibility(View.GONE);
						// Clears whatever view the recycled holder showed for an earlier row.
						holder.imageHolder.removeAllViews();
						// A View can have only one parent, and addView throws
						// IllegalStateException otherwise, so the Gif_View is first detached from
						// any holder that showed it before.
						ViewParent parent = previousItem.getGifView().getParent();
				        if (parent != null) {
				        	ViewGroup vg = (ViewGroup) parent;
				        	vg.removeView(previousItem.getGifView());     
				        }
						holder.imageHolder.addView(previousItem.getGifView());
					} else {
						holder.imageHolder.setVisibility(View.VISIBLE);
						holder.stickImage.setVisibility(View.GONE);
						holder.imageHolder.removeAllViews();
						ViewParent parent = previousItem.getGifView().getParent();
				        if (parent != null) {
				        	ViewGroup vg = (ViewGroup) parent;
				        	vg.removeView(previousItem.getGifView());     
				        }
						holder.imageHolder.addView(previousItem.getGifView());
					}
				} else {
					int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
					holder.imageHolder.setVisibility(View.GONE);
					holder.stickImage.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(150, 150);
					holder.stickImage.setLayoutParams(relativeParams);
					holder.stickImage.setImageResource(resId);
				}
			} else {
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(150, 150);
				holder.stickImage.setLayoutParams(relativeParams);
				holder.imageHolder.setVisibility(View.GONE);
				holder.stickImage.setVisibility(View.VISIBLE);
				int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
				holder.stickImage.setImageResource(resId);
			}
			
		} else if (messageType.equals(ChatConstants.localImageBunnyKey)) {
			if (ChatService.isKnownSticker(imageName)) {
				if (Build.VERSION.SDK_INT >= 11) {  
					if (gifView == null) {
						int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
						Gif_View gif = new Gif_View(context, resId);
						previousItem.setGifView(gif);
						RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(300, 300);
						gif.setLayoutParams(relativeParams);
						holder.imageHolder.setVisibility(View.VISIBLE);
						holder.stickImage.setVisibility(View.GONE);
						holder.imageHolder.removeAllViews();
						ViewParent parent = previousItem.getGifView().getParent();
				        if (parent != null) {
				        	ViewGroup vg = (ViewGroup) parent;
				        	vg.removeView(previousItem.getGifView());     
				        }
						holder.imageHolder.addView(previousItem.getGifView());
					} else {
						holder.imageHolder.setVisibility(View.VISIBLE);
						holder.stickImage.setVisibility(View.GONE);
						holder.imageHolder.removeAllViews();
						ViewParent parent = previousItem.getGifView().getParent();
				        if (parent != null) {
				        	ViewGroup vg = (ViewGroup) parent;
				        	vg.removeView(previousItem.getGifView());     
				        }
						holder.imageHolder.addView(previousItem.getGifView());
					}
				} else {
					int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
					holder.imageHolder.setVisibility(View.GONE);
					holder.stickImage.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(300, 300);
					holder.stickImage.setLayoutParams(relativeParams);
					holder.stickImage.setImageResource(resId);
				}
			} else {
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(300, 300);
				holder.stickImage.setLayoutParams(relativeParams);
				holder.imageHolder.setVisibility(View.GONE);
				holder.stickImage.setVisibility(View.VISIBLE);
				int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
				holder.stickImage.setImageResource(resId);
			}
		}
		
		
		
		// A messageType matching none of the three keys leaves the image views as the recycled
		// view last had them.
		String dateString = timeText;
	
		holder.timeView.setText(dateString);
		
		// Other status values clear the icon, so a recycled view does not keep the previous row's
		// icon.
		if (status.equals(ChatConstants.deliveredStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource.getDrawable(R.drawable.msg_delivert);
			holder.deliveryStatus.setImageDrawable(drawable);
		} else if (status.equals(ChatConstants.sentStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource.getDrawable(R.drawable.msg_sent);
			holder.deliveryStatus.setImageDrawable(drawable);
		} else if (status.equals(ChatConstants.pendingStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource.getDrawable(R.drawable.clock);
			holder.deliveryStatus.setImageDrawable(drawable);
		} else {
			holder.deliveryStatus.setImageDrawable(null);
		}
		
		
		return convertView;
	
	}

	@Override
	public String getDate() {
		return timeRaw;
	}

	@Override
	public void setDate(String date) {
	}
	
	@Override
	public String getSenderId() {
		return messageId;
	}

    // Decodes an obfuscated string from encodedText.
    private static String decodeString(int start, short offset, byte length)
    {
      // size is length * 21 + 1 and position starts at 25 - offset * 21. The first byte comes from
      // start * 73 + 48, and each later byte adds the next table entry minus 12. For (1, 1, 1)
      // that gives 22 bytes from entries 4 to 24; for (0, 0, 0) it gives one byte and no table
      // read.
      byte[] table = encodedText;
      int position = 25 - offset * 21;
      int value = start * 73 + 48;
      int index = -1;
      int size = length * 21 + 1;
      byte[] out = new byte[size];
      int last = size - 1;
      if (table == null)
      {
        position++;
        value = value + last - 12;
      }
      while (true)
      {
        index++;
        out[index] = (byte) value;
        // Uses the String(byte[], int) constructor with high byte 0, so each char equals the
        // byte's unsigned value.
        if (index == last)
          return new String(out, 0);
        byte step = table[position];
        position++;
        value = value + step - 12;
      }
    }
	
	/**
	 * Caches the four child views of one inflated row; getView stores it as the view's tag.
	 */
	class StickerViewHolder {
		RelativeLayout imageHolder;
		TextView timeView;
		ImageView stickImage;
		ImageView deliveryStatus;
		
		public StickerViewHolder(View convertView) {
		}
	}
}
