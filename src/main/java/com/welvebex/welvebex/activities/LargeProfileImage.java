/*
 * Shows one profile image full screen in a zoomable PhotoView, under an overlay action bar titled
 * with the friend's name. onCreate reads the image URL, under a key from decodeString, and
 * "friendsname" from the extras, stores NetworkChecker.isAllowed, then loads the image with
 * LargeProfileImageLoadListener. loadFallbackImage repeats the same request with
 * LargeProfileImageErrorListener. The home button goes back.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import app.chat.ImageOptions;
import app.chat.LargeProfileImageErrorListener;
import app.chat.LargeProfileImageLoadListener;
import com.actionbarsherlock.view.MenuItem;
import app.chat.NetworkChecker;


import uk.co.senab.photoview.PhotoView;

@SuppressWarnings("unused")
public class LargeProfileImage extends SherlockFragmentActivity{

	PhotoView photoView;

	// UI components
	public ProgressBar spinner;
	
	// Chat user details
	String friendName;
	public String imageUrl;
	
	// Network Reciever
	NetworkChecker settingsReader;
	
	//ActionBar
	ActionBar actionBar;

	public Boolean isAllowed = false;
	
	@Override
	public void onCreate(final Bundle bundle) {
		// Feature 9 is the action-bar overlay, so the image can sit under the bar; it is requested
		// before super.onCreate.
		requestWindowFeature(9L);
		super.onCreate(bundle);
		setContentView(R.layout.layout_fullscreen_image);
		
		photoView = (PhotoView) findViewById(R.id.imgDisplay);
		spinner = (ProgressBar) findViewById(R.id.progressBar_spinner);
		
		actionBar = getSupportActionBar();

		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_color_pager));
		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		

		Bundle extras = getIntent().getExtras();
		// The extras must be present, or getString on a null bundle throws.
		imageUrl = extras.getString(decodeString(lookupBytes[7], lookupBytes[9], lookupBytes[7]).intern());
		friendName = extras.getString("friendsname");
		
		settingsReader = new   NetworkChecker(App.getAppContext());
		isAllowed = settingsReader.isAllowed();
		loadImage();

		// The leading spaces pad the title away from the up arrow.
		actionBar.setTitle("   " + friendName);
	}
	
	
	// Load image
	public void loadImage(){

		// Universal Image Loader fetches imageUrl into photoView and reports to the load listener,
		// which also receives this activity.
		ImageLoader.getInstance().displayImage(imageUrl, photoView, ImageOptions.profileOptions, new LargeProfileImageLoadListener(this));
	}
	
	// Load image again with the error listener
	public void loadFallbackImage(){
		ImageLoader.getInstance().displayImage(imageUrl, photoView, ImageOptions.profileOptions, new LargeProfileImageErrorListener(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// The home (up) button behaves like the back key.
			super.onBackPressed();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		App.getInstance().setCurrentActivity(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	

private static final byte[] lookupBytes = {95,  -20,  -90,  -112,  6,  -10,  8,  0,  9,  -1,  7,  -1}; 

private static int decodeKey = 139;


/**
 * Builds 9 - count*3 bytes, with the first byte 105 - base*2. j is incremented before each table
 * read, so the first entry used is lookupBytes[start + 5]. Each next byte adds that entry minus 2.
 */
private static String decodeString(int base, int start, byte count) { 

    byte[] lookup = lookupBytes;
    int len = 9 - count * 3; 
    int i = 0;
    int j = start + 4;
    int k = 105 - base * 2;
    // Decode
    byte[] output = new byte[len]; 
    if (lookup == null) {
      k = j + k - 2;
    }
    while (true) { 
      j++;
      output[i] = (byte) k;
      if (++i == len) {
        return new String(output, 0);
      }
      k = k + lookup[j] - 2;
    } 
} 

}
