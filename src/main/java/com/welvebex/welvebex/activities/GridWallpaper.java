/*
 * Shows the selectable wallpapers as a grid of thumbnails. The adapter is built from MyPicList's
 * picture names with the row_grid_wallpaper layout, and taps go to WallpaperItemClickListener,
 * which receives this activity. The action bar shows a title and an up arrow, and the arrow
 * behaves like the back button.
 */
package com.welvebex.welvebex.activities;

import android.os.Bundle;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import app.chat.MyPicList;
import app.chat.ThumbnailAdapter;
import app.chat.WallpaperItemClickListener;

public class GridWallpaper extends SherlockFragmentActivity {

	private ThumbnailAdapter wallpaperAdapter;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_wallpaper);

		gridView = (GridView) findViewById(R.id.gridview);

		wallpaperAdapter = new ThumbnailAdapter(this,R.layout.row_grid_wallpaper, new MyPicList().getPicNames());
		gridView.setAdapter(wallpaperAdapter);

		ActionBar actionBar = getSupportActionBar();
		// The home icon is hidden but up navigation is enabled; the arrow is handled in
		// onOptionsItemSelected.
		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.select_wallpaper));
		gridView.setOnItemClickListener(new WallpaperItemClickListener(this));
	}
	

	@Override
	protected void onResume() 
	{
        super.onResume();
        // Registers this screen with App each time it comes to the foreground.
        App.getInstance().setCurrentActivity(this);
  	}
	
	@Override
	protected void onStop() 
	{
        super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		switch (menuItem.getItemId()) 
		{
	      // The up arrow returns to the previous screen as back would; other items go to the
	      // default handling.
	      case android.R.id.home:
	               super.onBackPressed();
	               return true;
	      default:
		           return super.onOptionsItemSelected(menuItem);
	   }
	}
}
