package app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.MainActivityTest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ContactListFragmentTest {
    /** The phone book: two numbers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID});
            rows.addRow(new Object[] {"Alice", "+49 170 1234567", 0, 1});
            rows.addRow(new Object[] {"Bob", "+49 170 7654321", 0, 2});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void clear() {
        MainActivity.getInstance().stopPolling();
        System.clearProperty(ServerOverride.PROPERTY);
    }

    /** Phone contacts who are friends in the database carry their user id; the search box filters by name. */
    @Test
    public void listsContactsWithTheirFriendsAndFiltersBySearch() throws Exception {
        Intent main = MainActivityTest.register();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // The database singleton outlives each test's application; start from this one's.
        Field database = ChatDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        String self = "491700000000";
        new UserPrefs(RuntimeEnvironment.getApplication()).setPhoneNumber(self);
        ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).insertFriend(42, "Alice", "1", "1", "", "", "1", "1", "", "", "",
                "", "", NetworkUtils.formatPhoneNumber("491701234567".replaceFirst("^", "+"), self), "", "", "", "", "", "", "", "42");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ContactListFragment contacts = (ContactListFragment) MainActivityTest.openTab(main, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, contacts.adapter.getCount());
        assertEquals("42", contacts.adapter.getItem(0).getUserId());
        assertEquals("", contacts.adapter.getItem(1).getUserId());

        ((EditText) contacts.getView().findViewById(R.id.input_search_query)).setText("bo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, contacts.adapter.getCount());
        assertEquals("Bob", ((Contact) contacts.adapter.getItem(0)).getNickNameRaw());
    }

    /** A group member missing from the friends list is appended on the UI thread, where the list is told. */
    @Test
    @SuppressWarnings("unchecked")
    public void aGroupMemberJoinsTheFriendsListWhereTheListIsTold() throws Exception {
        Intent main = MainActivityTest.register();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        FriendsContactFragment friends = (FriendsContactFragment) MainActivityTest.openTab(main, 2)
                .getChildFragmentManager().findFragmentByTag("parent3");
        ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).insertFriend(7, "Dan", "1", "1", "", "", "1", "1", "", "",
                "", "", "", "491707777777", "", "", "", "", "", "", "", "7");
        Field groups = App.class.getDeclaredField("groupMembers");
        groups.setAccessible(true);
        for (List<String> members : ((Map<String, List<String>>) groups.get(App.getInstance())).values())
            members.add("7");
        // the task's background step runs on a thread of its own, the screen's thread waits for it
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread loader = new Thread(r);
            loader.start();
            try {
                loader.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        friends.onResult(new HashMap<>());
        assertEquals(friends.listView.getCount(), friends.adapter.getCount());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
