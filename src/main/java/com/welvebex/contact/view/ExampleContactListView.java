/*
 * List view whose createMenu replaces the base overlay with one using white text, shows the
 * overlay, and picks fade out or fade in from swipeEnabled.
 */
package com.welvebex.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.welvebex.contact.widget.IndexorSwipeListView;

import app.chat.IndexOverlayAdapter;

public class ExampleContactListView extends IndexorSwipeListView
{
	public ExampleContactListView(Context context, AttributeSet attr) 
    {
        super(context, attr);
    }
	@Override
	public void createMenu()
	{
		swipeMenu = new IndexOverlayAdapter(getContext(),this);
		swipeMenu.setSwipeEnabled(swipeEnabled);
		swipeMenu.setShowOverlay(true);
		swipeMenu.setTextColor(Color.WHITE);

		// A swipe-enabled list fades its overlay out, so the overlay stays visible only when swipe
		// is off.
		if(swipeEnabled)
			swipeMenu.startFadeOut();
		else
			swipeMenu.startFadeIn();
	}

}
