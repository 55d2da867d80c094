package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.MainActivityTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class MapFragmentTest {
    private HttpServer server;

    @After
    public void clear() {
        MainActivity.getInstance().stopPolling();
        System.clearProperty(ServerOverride.PROPERTY);
        if (server != null)
            server.stop(0);
    }

    /** The stored nearby users are listed, and "nearby" asks for users around the machine's location. */
    @Test
    public void listsNearbyUsersAndAsksAroundTheMachinesLocation() throws Exception {
        Intent main = MainActivityTest.register();
        LinkedBlockingQueue<String> forms = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                forms.add(URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            }
            byte[] reply = "[]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UserPrefs prefs = new UserPrefs(app);
        prefs.setShowMyLoc(ChatConstants.locationEnabled);
        HashMap<Integer, List<Venue>> nearby = new HashMap<>();
        List<Venue> users = new ArrayList<>();
        users.add(new Venue("Alice", "hello", "250", 42, "52.521", "13.406", ""));
        nearby.put(1, users);
        prefs.setNearbyList(new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().create()
                .toJson(nearby, new TypeToken<HashMap<Integer, List<Venue>>>() {}.getType()));

        MapFragment map = (MapFragment) MainActivityTest.openTab(main, 4);

        ListView drawer = (ListView) map.getView().findViewById(R.id.list_slidermenu);
        assertEquals(1, drawer.getAdapter().getCount());
        assertEquals("Alice", ((Venue) drawer.getAdapter().getItem(0)).getName());

        map.nearbyButton.performClick();
        // Other list requests (the latest users) may come first; the nearby one carries the location.
        String form = forms.poll(10, TimeUnit.SECONDS);
        while (form != null && !form.contains("long="))
            form = forms.poll(10, TimeUnit.SECONDS);
        assertTrue(form, form.contains("lat=52.52") && form.contains("long=13.405"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the location setting off only the passive provider is on, and location counts as off. */
    @Test
    public void locationOffIsNotReportedOn() throws Exception {
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        MapFragment map = (MapFragment) MainActivityTest.openTab(MainActivityTest.register(), 4);
        LocationManager locations = (LocationManager) map.getActivity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(ActivityTracker.requestLocation(map.getActivity(), null));
    }
}
