/*
 * Replaces an ActionBarSherlock bar's home and title display with an inflated custom layout that
 * holds a name label, an optional action text, an optional back button and an optional action
 * image. The constructor configures the bar, fills and wires the views, then installs them.
 * setName and setActionVisibility later change the two labels it keeps. Clicks pass through three
 * listener classes to one NavigationCallback: back goes to onDone, action text to onCancel and the
 * image to onError.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.welvebex.welvebex.R;

public class ActionBarHeader {

	String tag = ActionBarHeader.class.getSimpleName();

	TextView nameView;
	TextView actionView;
	View rootView;

	public ActionBarHeader(final Context context, final ActionBar actionBar,
			final String name, final String action, final String back,
			final int actionImage, final NavigationCallback callback) {

		// Only DISPLAY_SHOW_CUSTOM is set, so the custom view installed at the end is all the bar
		// shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = infalter.inflate(R.layout.corner_center_actionbar_view, null);

		Button backButton = (Button) rootView.findViewById(R.id.button_back);
		nameView = (TextView) rootView.findViewById(R.id.textView_name);
		actionView = (TextView) rootView.findViewById(R.id.textView_action);
		ImageButton actionImageButton = (ImageButton) rootView
				.findViewById(R.id.imageButton_action);

		// A null text or a zero image id leaves that view at the layout's own visibility; only
		// values that are given are made visible.
		if (action != null) {
			actionView.setText(action);
			actionView.setVisibility(View.VISIBLE);
		}
		if (back != null) {
			backButton.setText(back);
			backButton.setVisibility(View.VISIBLE);
		}
		if (actionImage != 0) {
			actionImageButton.setImageResource(actionImage);
			actionImageButton.setVisibility(View.VISIBLE);
		}

		nameView.setText(name);

		backButton.setOnClickListener(new BackClickListener(this, callback));
		actionView.setOnClickListener(new ActionTextClickListener(this, callback));
		actionImageButton.setOnClickListener(new ActionImageClickListener(this, callback));

		actionBar.setCustomView(rootView);

	}

	/**
	 * Takes View visibility constants, for example View.GONE to hide the action text.
	 */
	public void setActionVisibility(int vis) {
		actionView.setVisibility(vis);
	}

	public void setName(String nam) {
		nameView.setText(nam);
	}
}
