/*
 * Shows a list of image URLs from the Intent in a swipeable ViewPager backed by the inner
 * ImagePagerAdapter, with optional names and guids held by page index. When the "optionmenu" extra
 * is true, each page gets a button and the menu offers add and delete-all actions. Adding goes
 * through PhotoPickerPopup, then onActivityResult, then uploadPhoto, which builds a 96x96
 * thumbnail and its base64 text and asks ImageResizer for a 300x300 copy on external storage. The
 * page button calls shareImage with the guid at selectedIndex. The current page, URLs and guids
 * survive recreation through onSaveInstanceState, and the broadcast receiver is registered in
 * onStart and unregistered in onStop.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import com.actionbarsherlock.view.Menu;
import app.chat.BitmapUploadCallback;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.DialogUtils;
import app.chat.ImagePagerCallback;
import app.chat.ImagePagerCancelListener;
import app.chat.ImagePagerDismissListener;
import app.chat.ImagePagerLoadTask;
import app.chat.ImagePagerLoadingListener;
import app.chat.ImagePagerNetworkReceiver;
import app.chat.ImagePagerPageListener;
import app.chat.ImagePagerShareListener;
import app.chat.ImagePagerShowTask;
import app.chat.ImageResizer;
import app.chat.ReadyCallback;
import app.chat.ImageUploader;
import app.chat.ImageUtils;
import com.actionbarsherlock.view.MenuItem;
import app.chat.NetworkChecker;
import android.support.v4.view.PagerAdapter;
import app.chat.PhotoPickerPopup;
import app.chat.UserPrefs;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerOtheruserActivity extends SherlockFragmentActivity implements
		View.OnClickListener{

	/**
	 * The byte table read only by decodeString. The bytes themselves are used as arguments in
	 * several places, so changing any value changes those keys as well.
	 */
	private static final byte[] encodedBytes = { 9, 120, -113, -8, -5, 17, -21, 2, -14, 4, -4, -3, -1, 13, -21, 6, 1,
			5, -1, -21, 17, -17, 24, -17, -3, 2, -12, 9, -13, 4, -3, 3, -5, 17, -21, -20, 19, -19, -3, -26, 27, 8, -1,
			-15, 12, -14, -7, -20, 19, -19, -3, -26, 27, 8, -1 };
	private static int seedValue = 133;

	/**
	 * imageUrls, imageNames and imageGuids are parallel lists indexed by page position.
	 */
	public ArrayList<String> imageUrls = new ArrayList<String>();
	ArrayList<String> imageNames;
	public ArrayList<String> imageGuids;

	public ViewPager pager;
	public ImagePagerAdapter pagerAdapter;
	public ImageLoader imageLoader;
	public ActionBar actionBar;

	public int startPage = 0;

	/**
	 * The starting page comes from the extras and is replaced by the saved page when the activity
	 * is recreated.
	 */
	int currentPosition;

	public UserPrefs session;
	public ChatDatabase dbHelper;

	/**
	 * Set to the starting page in onCreate; onClick reads it to choose which guid to send.
	 */
	public int selectedIndex;

	public String currentTitle;

	DisplayImageOptions displayOptions;

	NetworkChecker connectionChecker;

	Boolean hasMessages = false;

	/**
	 * onActivityResult compares the incoming code against this value for the picked-file branch;
	 * the code 1888 selects the other branch.
	 */
	private static int requestCode = 1;
	String tag = ImagePagerOtheruserActivity.class.getSimpleName();
	PopupWindow popupWindow = null;
	boolean showOptionMenu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window features must be requested before super.onCreate and setContentView.
		requestWindowFeature(9L);
		requestWindowFeature(5L);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		// The activity must be started with extras; a null bundle would throw on the next reads.
		Bundle bundle = getIntent().getExtras();
		contentView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		session = new UserPrefs(ImagePagerOtheruserActivity.this);

		dbHelper = ChatDatabase.getInstance(this);
		this.imageUrls = bundle.getStringArrayList(ChatConstants.imageKey);
		this.imageNames = bundle.getStringArrayList(decodeString((byte) (encodedBytes[0] +1),(byte) encodedBytes[7],(byte) (33 + 7)));
		this.imageGuids = bundle.getStringArrayList("image_guid");
		currentPosition = bundle.getInt(ChatConstants.imagePositionKey, 0);
		this.showOptionMenu = bundle.getBoolean("optionmenu", false);
		this.actionBar = getSupportActionBar();

		imageLoader = ImageLoader.getInstance();

		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_color_pager));

		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(
				R.string.profile_tab));

		// Saved state replaces what the extras gave. Each key here is built with the same
		// decodeString arguments as in onSaveInstanceState, so the two methods must change
		// together.
		if (savedInstanceState != null) {
			byte positionKey = (byte) (encodedBytes[16] - 1);
            currentPosition = savedInstanceState.getInt(decodeString((short) 32, positionKey, (byte) (positionKey | 0x1d)));
			byte urlsKey = (byte) (encodedBytes[16] - 1);
			byte urlsShift = (byte) encodedBytes[17];
			imageUrls = savedInstanceState
                    .getStringArrayList(decodeString(urlsKey, urlsShift, (byte) (urlsShift - 5)));
			imageGuids = savedInstanceState.getStringArrayList(decodeString((byte) (encodedBytes[16] - 1), (byte) encodedBytes[16], (byte) encodedBytes[44]));
		}

		// Images are cached in memory and on disk, scaled exactly to the view, decoded as RGB_565
		// (2 bytes per pixel) and faded in over 300 ms. Placeholders cover empty URIs and failed
		// loads.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) findViewById(R.id.pager);
		// imageUrls must not be null here, because the adapter's getCount calls size on it.
		pagerAdapter = new ImagePagerAdapter(imageUrls);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPosition);
		int index = currentPosition + 1;
		selectedIndex = currentPosition;
		if ((imageUrls != null) && !imageUrls.isEmpty()) {
			// For example, page index 2 of 7 images gives the title "    3 / 7", with four leading
			// spaces. The pager background is cleared only when there are images.
			actionBar.setTitle("    " + index + " / " + imageUrls.size());
			pager.setBackgroundDrawable(null);

		}

		pager.setOnPageChangeListener(new ImagePagerPageListener(this));

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's getCurrentItem() value, the URLs and the guids under the keys onCreate reads back.
		byte positionKey = (byte) (encodedBytes[16] - 1);
		outState.putInt(decodeString((short) 32, positionKey, (byte) (positionKey | 0x1d)),
				pager.getCurrentItem());
		byte urlsKey = (byte) (encodedBytes[16] - 1);
		byte urlsShift = (byte) encodedBytes[17];
		outState.putStringArrayList(decodeString(urlsKey, urlsShift, (byte) (urlsShift - 5)),
				imageUrls);
		outState.putStringArrayList(decodeString((byte) (encodedBytes[16] - 1), (byte) encodedBytes[16], (byte) encodedBytes[44]),
				imageGuids);
	}

	public class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is inflated without attaching it; addView below inserts it at index 0,
			// and the returned view is the key that isViewFromObject matches by equality and
			// destroyItem removes.
			final View imageLayout = inflater.inflate(
					R.layout.item_pager_image, view, false);

			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			TextView name = (TextView) imageLayout
					.findViewById(R.id.textView_name);
			ImageButton deleteImageButton = (ImageButton) imageLayout
					.findViewById(R.id.imageButton_delete_albumimage);
			deleteImageButton.setOnClickListener(ImagePagerOtheruserActivity.this);
			// Every page's button shares the activity's onClick; it is shown only when the options
			// extra was true.
			if (showOptionMenu) {
				deleteImageButton.setVisibility(View.VISIBLE);
			} else {
				deleteImageButton.setVisibility(View.GONE);
			}
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// When names are present they are read by the same index, so a non-empty names list
			// must be at least as long as the URL list.
			if ((imageNames != null) && !imageNames.isEmpty()) {
				name.setText(imageNames.get(position));
			}

			ImageLoader.getInstance().displayImage(images.get(position),
					imageView, displayOptions,
					new ImagePagerLoadingListener(this, spinner));

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged rebuilds every page
			// instead of keeping existing ones.
			return -2;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		App.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	MenuItem deleteMenuItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The two items, with ids 3 and 2, exist only in option mode. deleteMenuItem keeps item 3
		// so it can be reached later.
		if (showOptionMenu) {
			menu.add(0, 3, 1, R.string.delete_all_album_image)
					.setIcon(R.drawable.ic_delete)
					.setShowAsAction(6);
			menu.add(0, 2, 1, R.string.add_album_image).setIcon(
					R.drawable.ic_action_add).setShowAsAction(2);
			deleteMenuItem = menu.findItem(3);
		}

		return true;
	}

	View contentView;
	PhotoPickerPopup imagePicker;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			ImagePagerOtheruserActivity.super.onBackPressed();
			return true;
		// Id 1 does nothing but still falls through to return true, which marks the event as
		// handled.
		case 1: {

			break;
		}
		case 2: {
			// Fewer than 10 guids opens the picker. At 10 or more, for example exactly 10, a
			// single-button notice is shown instead.
			if (imageGuids.size() < 10) {
				showImagePicker();
			} else {
				int buttonLabel = R.string.dlg_ok;
				int messageResId = R.string.album_istruction;
				int titleResId = R.string.attention;
				ImagePagerDismissListener onClickListener = new ImagePagerDismissListener(
						this);
				Dialog existingDialog = DialogUtils.createSingleButtonDialog(
						this, titleResId, messageResId, buttonLabel,
						onClickListener);
				existingDialog.show();
				DialogUtils.applyDividerColor(this, existingDialog);

			}
			break;
		}
		// Opens a confirm dialog: OK goes to ImagePagerShareListener and cancel to
		// ImagePagerCancelListener. The divider colour is applied after show.
		case 3: {
			int titleResId = R.string.delete;
			int messageResId = R.string.delete_confirmation;
			int buttonLabel = R.string.dlg_ok;
			ImagePagerShareListener okClickListener = new ImagePagerShareListener(this);
			ImagePagerCancelListener cancelClickListener = new ImagePagerCancelListener(
					this);
			Dialog existingDialog = DialogUtils.createAlertDialog(this,
					titleResId, messageResId, buttonLabel,
					okClickListener,
					cancelClickListener);
			existingDialog.show();
			DialogUtils.applyDividerColor(this, existingDialog);

			break;
		}

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void showImagePicker() {
		int layoutResID = 8;
		ImagePagerCallback callback = new ImagePagerCallback(this);
		// The popup is anchored to the content view captured in onCreate. It is kept in
		// imagePicker so onActivityResult can dismiss it after an upload starts.
		this.imagePicker = new PhotoPickerPopup(this, contentView,
				layoutResID, callback);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The requestCode parameter hides the static field, so this.requestCode reads the
			// static value 1.
			if ((requestCode == this.requestCode) && (resultCode == RESULT_OK)
					&& (data != null)) {

				Uri selectedImage = data.getData();
				// The query asks for one column, whose name is rebuilt by decodeString. Only the
				// first row is read.
				String[] filePathColumn = { decodeString((byte) -encodedBytes[35], (byte) encodedBytes[0], (byte) (encodedBytes[5] - 1)) };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imagePath = cursor.getString(columnIndex);
				cursor.close();
				uploadPhoto(imagePath);
				imagePicker.dismiss();
			} else if ((requestCode == 1888) && (resultCode == RESULT_OK)) {
				Bundle extras = data.getExtras();
                byte key = (byte)(- encodedBytes[43]);
                byte keyShift = (byte) (key - 5);
                Uri imageUri = ImageUtils.insertBitmapImage(this,
						(Bitmap) extras.get(decodeString(key, keyShift, (byte) (keyShift | 0x21))));
				File imageFile  = new File(ImageUtils.getStringFromUri(this,
						imageUri));
				uploadPhoto(imageFile.getPath());
				imagePicker.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	public void uploadPhoto(String sourceFilePath) {
		// A null or empty path only hides the progress shown by an earlier step.
		if ((sourceFilePath != null) && !sourceFilePath.equals("")) {
			App.getInstance().showProgress(this);

			Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceFilePath);
			// extractThumbnail scales and centre-crops the full bitmap to 96x96. The same
			// thumbnail goes to the callback both as a bitmap and as base64.
			Bitmap ThmbImage = ThumbnailUtils.extractThumbnail(sourceBitmap,
					96, 96);

			// the thumbnail is also sent as base64
			String imageString = ImageUtils.bitmapToBase64(ThmbImage);

			// The current time in milliseconds gives each file a distinct name, for example
			// "QBIMG_1234.jpg".
			String uniqueImageFileName = "QBIMG_" + System.currentTimeMillis()
					+ ".jpg";
			ImageResizer resizer = new ImageResizer(this);
			float targetWidth = 300f;
			float targetHeight = 300f;
			resizer.resizeImage(targetWidth, targetHeight, sourceFilePath,
					uniqueImageFileName, getAlbumImagePath(uniqueImageFileName),
					new BitmapUploadCallback(this, ThmbImage, imageString));

		} else {
			App.getInstance().hideProgress();
		}
	}

	public String getAlbumImagePath(String imageName) {
		// Creates each missing folder level in turn. For "QBIMG_1234.jpg" the result is the
		// storage root followed by "/.QBCHAT/QBCHAT_IMAGE/ALBUM_IMAGES/QBIMG_1234.jpg".
		File sdCard = new File(Environment.getExternalStorageDirectory(),
				".QBCHAT");
		if (!sdCard.exists()) {
			sdCard.mkdirs();
		}

		File imageFolder = new File(sdCard.getPath(), "QBCHAT_IMAGE");
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}

		File albumImageFolder = new File(imageFolder.getPath(), "ALBUM_IMAGES");
		if (!albumImageFolder.exists()) {
			albumImageFolder.mkdirs();
		}

		String fpath = albumImageFolder.getAbsolutePath() + "/" + imageName;
		return fpath;
	}

	public void shareImage(String fileUrl, final String message, String className) {

		App.getInstance().showProgress(ImagePagerOtheruserActivity.this);
		// The uploader is given ImageUploadCallback, which hides the progress shown just above on
		// either outcome.
		@SuppressWarnings("unused")
		ImageUploader uploader = new ImageUploader(fileUrl, message, className,
				new ImageUploadCallback(this, message));

	}

	@Override
	protected void onStop() {
		// unregister receiver on stop
		unregisterReceiver(displayReceiver);
		super.onStop();
	}

	private final BroadcastReceiver displayReceiver = new ImagePagerNetworkReceiver(
			this);

	@Override
	protected void onStart() {
		registerReceiver(displayReceiver, new IntentFilter(
				"com.welvebex.welvebex.DISPLAY_MESSAGE"));
		connectionChecker = new NetworkChecker(App.getAppContext());
		hasMessages = connectionChecker.isConnected();
		// Connectivity is read again on each start.
		super.onStart();
	}

	public void showLoading(boolean isLoading) {
		// A true argument posts ImagePagerShowTask and a false one posts ImagePagerLoadTask, both
		// on the UI thread.
		if (isLoading) {
			runOnUiThread(new ImagePagerShowTask(this));

		} else {
			runOnUiThread(new ImagePagerLoadTask(this));
		}
	}

	/** A network change (ImagePagerNetworkReceiver): loading shows while offline. */
	public void postConnectionState(boolean state) {
		showLoading(!state);
	}

	static String emptyPath = "";
	static InputStream inputStream = null;

	@Override
	public void onClick(View v) {

		// Nothing is sent when there are no guids; otherwise the guid at selectedIndex goes to
		// shareImage, with the class tag as the message.
		if(!imageGuids.isEmpty()){
		shareImage(imageGuids.get(selectedIndex), tag, "http://www.www.com");
		}
	}

	// Rebuilds a string from the running deltas stored in encodedBytes
	private static String decodeString(short seed, byte lengthOffset, int indexOffset) {
		// Reading starts at table index 47 - indexOffset, and the result has 14 - lengthOffset
		// characters. For example, lengthOffset 4 gives 10 characters built from 9 table bytes,
		// and all of those reads must stay inside the table.
		int dataIndex = 47 - indexOffset;
		int position = -1;
		int length = 14 - lengthOffset;
		byte[] data = encodedBytes;
		int current = 115 - seed;
		byte[] decoded = new byte[length];
		int last = length - 1;
		if (data == null) {
			current = current + dataIndex++ + 2;
		}
		while (true) {
			position++;
			decoded[position] = (byte) current;
			if (position == last) {
				return new String(decoded, 0).intern();
			}
			byte delta = data[dataIndex];
			dataIndex++;
			// Each step adds the next table byte plus 2 to the running value; the first value is
			// 115 - seed. The finished string is interned.
			current = current + delta + 2;
		}
	}

	/** Hears the share request shareImage sends; either way the progress closes. */
	static class ImageUploadCallback implements ReadyCallback {
		final ImagePagerOtheruserActivity activity;
		final String message;

		ImageUploadCallback(ImagePagerOtheruserActivity activity, String message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void onReady() {
			App.getInstance().hideProgress();
			DialogUtils.showShortToast(activity, ChatConstants.pleaseTryAgainKey);
		}

		@Override
		public void onMessage(String data) {
			// Here the progress is only hidden; the data string is not used.
			App.getInstance().hideProgress();
		}
	}
}
