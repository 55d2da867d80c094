package com.welvebex.welvebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chat.ContactListFragmentTest;
import com.welvebex.welvebex.services.ChatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric from LauncherActivity on and drives it with steps read from the
 * file named by -Dsteps ("-": standard input, with -DforkCount=0; none: the first screen only).
 * The app's connections go to -Dchat.server (default http://127.0.0.1:8080); the SIM's operator
 * is -Dsim (MCC and MNC, default 310260). One step a line, # starts a comment:
 * tap ID|TEXT, type ID TEXT, back, wait [MS], show, png FILE. After each step the texts of the
 * screen on top (a dialog over its activity) are printed.
 * Run: mvn -q test -Dtest=AppRunner -Dsteps=steps.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppRunner.Device.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class AppRunner {
    private static final String PACKAGE = "com.welvebex.welvebex";

    /** The app on a device with an Android id, a SIM, its storage and a phone book, set before App.onCreate reads them. */
    public static class Device extends App {
        @Override
        public void onCreate() {
            sdcard();
            // the device's phone book, which the new user's contact upload reads
            Robolectric.setupContentProvider(ContactListFragmentTest.PhoneBook.class, ContactsContract.AUTHORITY);
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            Shadows.shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .setNetworkOperator(System.getProperty("sim", "310260"));
            super.onCreate();
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private String lastToast;

    @Test
    public void run() throws Exception {
        if (System.getProperty("chat.server") == null)
            System.setProperty("chat.server", "http://127.0.0.1:8080");
        // Robolectric answers MainActivity's bind only for a registered service
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ChatService.class);
        ChatService service = Robolectric.buildService(ChatService.class, bind).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.onBind(bind));
        start(new Intent(Intent.ACTION_MAIN).setClassName(PACKAGE, PACKAGE + ".activities.LauncherActivity"), -1);
        settle(200);
        show();
        String steps = System.getProperty("steps");
        if (steps == null || steps.isEmpty())
            return;
        Reader in = steps.equals("-") ? new InputStreamReader(System.in) : new FileReader(steps);
        try (BufferedReader lines = new BufferedReader(in)) {
            for (String line; (line = lines.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                String[] w = line.split("\\s+", 3);
                try {
                    switch (w[0]) {
                        case "tap": click(line.split("\\s+", 2)[1]); break;
                        case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                        case "back": back(); break;
                        case "wait": settle(w.length > 1 ? Long.parseLong(w[1]) : 500); break;
                        case "show": break;
                        case "png": png(line.split("\\s+", 2)[1]); break;
                        default: System.out.println("! unknown step: " + w[0]);
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle(100);
                show();
            }
        }
    }

    /** Creates, starts and resumes the activity of an intent above the one that started it. */
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty())
            top().pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets background work and the main thread run for ms, then follows started and finished activities. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            follow();
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        for (boolean moved = true; moved && !stack.isEmpty(); ) {
            moved = false;
            ShadowActivity shadow = Shadows.shadowOf(top().get());
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && (next.intent.getComponent() == null
                    || !next.intent.getComponent().getPackageName().equals(PACKAGE))) {
                System.out.println("  [outside the app] " + next.intent.getAction());
                moved = true;
            } else if (next != null) {
                boolean finishing = top().get().isFinishing();
                start(next.intent, next.requestCode);
                if (finishing)
                    drop(stack.size() - 2);
                moved = true;
            } else if (top().get().isFinishing()) {
                Activity done = top().get();
                int request = requestCodes.get(stack.size() - 1);
                drop(stack.size() - 1);
                if (stack.isEmpty()) {
                    System.out.println("(the app closed)");
                    return;
                }
                if (request >= 0)
                    Shadows.shadowOf(top().get()).receiveResult(new Intent().setClass(top().get(), done.getClass()),
                            Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
                top().resume();
                moved = true;
            }
        }
    }

    private void drop(int index) {
        requestCodes.remove(index);
        stack.remove(index).pause().stop().destroy();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    private void back() {
        Dialog d = dialog();
        if (d != null)
            d.onBackPressed();
        else
            top().get().onBackPressed();
    }

    /** A view of the screen on top by its id name (R.id) or, failing that, by its text. */
    private View find(String key) {
        View root = root();
        int id = root.getResources().getIdentifier(key, "id", PACKAGE);
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null)
            v = byText(root, key);
        if (v == null)
            throw new IllegalArgumentException("no view " + key + " on this screen");
        return v;
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Clicks a list item by its text, or the view, the list row that holds the view, or its nearest clickable holder. */
    private void click(String key) {
        if (itemClick(root(), key))
            return;
        View v = find(key);
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // a finger on a label clicks what holds it (a tab's title, its tab)
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    private static boolean itemClick(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return false;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (String.valueOf(list.getAdapter().getItem(i)).trim().equalsIgnoreCase(text)) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    return true;
                }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (itemClick(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    private void show() {
        if (stack.isEmpty())
            return;
        Activity a = top().get();
        System.out.println("[" + a.getClass().getSimpleName() + "]");
        texts(a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("  [dialog]");
            texts(d.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast))
            System.out.println("  [toast] " + toast);
        lastToast = toast;
    }

    private static void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null)
                text = "(" + t.getHint() + ")";
            if (!text.isEmpty()) {
                boolean named = v.getId() > 0 && (v.getId() >>> 24) == 0x7f;
                System.out.println(indent + (named ? "#" + v.getResources().getResourceEntryName(v.getId()) + " " : "")
                        + text.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), indent);
    }

    /** Draws the activity's window, and a dialog over it, into a PNG file. */
    private void png(String file) throws Exception {
        View decor = top().get().getWindow().getDecorView();
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas, w, h);
        Dialog d = dialog();
        if (d != null) {
            canvas.drawColor(0x99000000);
            draw(d.getWindow().getDecorView(), canvas, w, h);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [png] " + file);
    }

    private static void draw(View v, Canvas canvas, int w, int h) {
        boolean full = v.getLayoutParams() == null || v.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
        int mode = full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
        v.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Makes the device's external storage /mnt/sdcard, the folder the app's fixed media paths name, as on a phone. */
    public static void sdcard() {
        File sdcard = new File("/mnt/sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
    }
}
