/*
 * Returns the tapped wallpaper to the caller. The grid position indexes the picture names of a
 * fresh MyPicList, that name goes into a "result" extra, and the activity finishes.
 */
package app.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.activities.GridWallpaper;

public class WallpaperItemClickListener implements AdapterView.OnItemClickListener {
    final GridWallpaper owner;

    public WallpaperItemClickListener(final GridWallpaper owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        final MyPicList photoList = new MyPicList();
        final Intent result = new Intent();
        result.putExtra("result", (String) photoList.getPicNames().get(position));
        // -1 is the value of Activity.RESULT_OK.
        this.owner.setResult(-1, result);
        this.owner.finish();
    }

}
