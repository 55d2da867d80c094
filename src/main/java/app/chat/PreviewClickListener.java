package app.chat;

import android.content.DialogInterface;

import com.google.android.gms.tagmanager.PreviewActivity;

/**
 * A click listener for the PreviewActivity's dialog; clicking does nothing.
 */
public class PreviewClickListener implements DialogInterface.OnClickListener {
	final PreviewActivity activity;

	public PreviewClickListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	/**
	 * Ignores which button was pressed, so clicking has no effect here.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
