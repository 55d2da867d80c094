/*
 * Builds a bottom-anchored popup that shows either an attachment panel of five buttons or a
 * ViewPager of five grids built from the PeopleEmojis, ImageStickers, CatStickers, BunnyStickers
 * and QuickMessages lists; showTab switches between them. A row of five tab views drives the pager
 * through TabClickListener. onPageSelected highlights the matching tab and saves its index in
 * RecentEmojiStore, which also picks the first tab shown and is saved on dismiss. observeKeyboard
 * registers a KeyboardLayoutListener that writes keyboardVisible and keyboardHeight here, resizes
 * the window and performs a show deferred by showWhenReady. Attachment button clicks go to the
 * ViewLifecycleCallback.
 */
package app.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.welvebex.welvebex.R;

import java.util.Arrays;
import java.util.List;

public class EmojiPopup extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View[] tabViews;
    private PagerAdapter pagerAdapter;
    private RecentEmojiStore recentStore;
    /**
     * -1 means no tab is highlighted yet, so the first onPageSelected call is never skipped by its
     * same-position check.
     */
    private int selectedTab = -1;
    View anchorView;
    ViewPager emojiPager;
    ImageButton photoButton, cameraButton,
            videoButton, recordButton, soundButton;
    ViewLifecycleCallback actionListener;
    View attachmentLayout;

    Context context;
    /**
     * Null until showTab runs. TabClickListener calls equals on it, so showTab must be called
     * before any tab is clicked.
     */
    String tabType;
    KeyboardCallback keyboardCallback;
    EmojiconGridView.OnEmojiconClickedListener pageListener;

    public interface KeyboardCallback {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }

    /**
     * These three fields are read and written by KeyboardLayoutListener. keyboardHeight holds the
     * last measured height above its 100-pixel threshold.
     */
    int keyboardHeight = 0;
    Boolean showPending = false;
    Boolean keyboardVisible = false;

    public EmojiPopup(View anchorView, Context context, ViewLifecycleCallback actionListener) {
        super(context);

        this.context = context;
        this.anchorView = anchorView;
        this.actionListener = actionListener;

        // createView reads context, so context must be assigned before this call.
        setContentView(createView());

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Width takes the keyboard_height dimension and height fills the parent.
        // KeyboardLayoutListener later resizes the popup to full width and the measured height.
        setSize((int) context.getResources().getDimension(R.dimen.keyboard_height), WindowManager.LayoutParams.MATCH_PARENT);

    }


    public void setKeyboardCallback(KeyboardCallback keyboardCallback){
        this.keyboardCallback = keyboardCallback;
    }

    public void setPageListener(EmojiconGridView.OnEmojiconClickedListener listener){
        this.pageListener = listener;
    }

    public void show() {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void showWhenReady() {
        // Without a visible keyboard the request waits in showPending. Only KeyboardLayoutListener
        // acts on it, so observeKeyboard must have been called or the popup never appears.
        if(isKeyboardVisible()){
            show();
        }
        else{
            showPending = true;
        }
    }

    public Boolean isKeyboardVisible(){
        return keyboardVisible;
    }

    @Override
    public void dismiss(){
        super.dismiss();
        // Saves the recent-emoji store every time the popup closes, after the window itself is
        // dismissed.
        RecentEmojiStore.get(context).save();
    }

    public void observeKeyboard(){
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void showTab(String type){
        tabType = type;
        // Only "Attachment" and "Smilly" change visibility; any other string just updates tabType.
        if(type.equals("Attachment")) {
            attachmentLayout.setVisibility(View.VISIBLE);
            emojiPager.setVisibility(View.GONE);
        }
        else if(type.equals("Smilly")) {
            attachmentLayout.setVisibility(View.GONE);
            emojiPager.setVisibility(View.VISIBLE);
        }
    }
    private View createView() {
        // Inflated without a parent; the constructor then makes it the popup's content through
        // setContentView.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.emojicons, null, false);
        emojiPager = (ViewPager) view.findViewById(R.id.emojis_pager);

        attachmentLayout = view.findViewById(R.id.layout_attachment);
        photoButton = (ImageButton) view.findViewById(R.id.button_photo);
        cameraButton = (ImageButton) view.findViewById(R.id.button_camera);
        videoButton = (ImageButton) view.findViewById(R.id.button_video);
        recordButton = (ImageButton) view.findViewById(R.id.button_record);
        soundButton = (ImageButton) view.findViewById(R.id.button__sound);

        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);


        emojiPager.setOnPageChangeListener(this);
        // Page order here must match the tab views below, because a tab's index is used directly
        // as the pager item.
        pagerAdapter = new EmojiPagerAdapter(
                Arrays.asList(
                        new EmojiconGridView(context, new PeopleEmojis().getNames(), "People", PeopleEmojis.peopleEmojis, this),
                        new EmojiconGridView(context, new ImageStickers().getNames(), ChatConstants.stickImageKey, null, this),
                        new EmojiconGridView(context, new CatStickers().getNames(), ChatConstants.localImageKey, null, this),
                        new EmojiconGridView(context, new BunnyStickers().getNames(), ChatConstants.localImageBunnyKey, null, this),
                        new EmojiconGridView(context, new QuickMessages().getMessages(), ChatConstants.localImageKey, null, this)
                )
        );
        emojiPager.setAdapter(pagerAdapter);

        tabViews = new View[5];
        tabViews[0] = view.findViewById(R.id.emojis_tab_0_people);
        tabViews[1] = view.findViewById(R.id.emojis_tab_1_nature);
        tabViews[2] = view.findViewById(R.id.emojis_tab_2_objects);
        tabViews[3] = view.findViewById(R.id.emojis_tab_3_cars);
        tabViews[4] = view.findViewById(R.id.emojis_tab_4_punctuation);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(this, i));
        }

        recentStore = RecentEmojiStore.get(view.getContext());

        // Example: a stored tab 0 with an empty recent store opens tab 1 instead, while a stored
        // tab 3 opens page 3.
        int defaultTabToShowIndex = recentStore.getSelectedTab();
        if (defaultTabToShowIndex == 0 && recentStore.size() == 0) {
            defaultTabToShowIndex = 1;
        }

        // The pager already sits at item 0, so selecting it would report no page change. Calling
        // onPageSelected directly highlights the tab instead.
        if (defaultTabToShowIndex == 0) {
            onPageSelected(defaultTabToShowIndex);
        } else {
            emojiPager.setCurrentItem(defaultTabToShowIndex, false);
        }

        return view;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Repeat selections are ignored. For positions 0 to 4, moving for example from 2 to 4
        // clears tab 2, marks tab 4 and saves 4 as the store's selected tab.
        if (selectedTab == position) return;
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (selectedTab >= 0 && selectedTab < tabViews.length) {
                    tabViews[selectedTab].setSelected(false);
                }
                tabViews[position].setSelected(true);
                selectedTab = position;
                recentStore.setSelectedTab(position);
                break;
            // Positions outside 0 to 4 change nothing, which keeps tabViews indexing in range.
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static void insertEmoji(EditText editText, Emoji emoji) {

        if(editText == null || emoji == null)
            return;
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means there is no cursor, so the text is appended. Otherwise min and
        // max put a backwards selection in order: start 5 and end 2 replace characters 2 to 5 with
        // the emoji.
        if (start < 0) {
            editText.append(emoji.getText());
        } else {
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emoji.getText(), 0,
                    emoji.getText().length());
        }
    }

    /**
     * Serves prebuilt page views. Each page's view object is also its key, which is why
     * isViewFromObject compares by identity.
     */
    static class EmojiPagerAdapter extends PagerAdapter {
        private List<EmojiconGridView> pages;

        public EmojiPagerAdapter(List<EmojiconGridView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position).view;
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick(View view) {
        // Each of the five attachment buttons maps to a different ViewLifecycleCallback method;
        // any other id does nothing.
        switch(view.getId()){
            case R.id.button_photo:
                actionListener.onStart2();
                break;
            case R.id.button_camera:
                actionListener.onStop2();
                break;
            case R.id.button__sound:
                actionListener.onDestroy2();
                break;
            case R.id.button_video:
                actionListener.onResume2();
                break;
            case R.id.button_record:
                actionListener.onPause2();
                break;
            default:
                break;

        }
    }
}
