package app.chat;

import android.support.v4.view.ViewPager;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

/**
 * Keeps the title, the selected index and the "n / total" counter in step with the pager.
 */
public class ImagePagerPageListener implements ViewPager.OnPageChangeListener {
    final ImagePagerOtheruserActivity activity;

    public ImagePagerPageListener(ImagePagerOtheruserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // i must be a valid index into imageGuids whenever that list is non-empty.
        if (activity.imageGuids != null && !activity.imageGuids.isEmpty()) {
            activity.currentTitle = activity.imageGuids.get(i);
        }

        activity.selectedIndex = i;
        // startPage is one-based: index 0 with five URLs shows "    1 / 5".
        activity.startPage = (i + 1);
        activity.actionBar.setTitle("    " + activity.startPage + " / " + activity.imageUrls.size());
    }
}
