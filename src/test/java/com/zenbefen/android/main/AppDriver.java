package com.zenbefen.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.server.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays the phone for the start example and the tests: starts the content server, hands
 * ConfigureUtils configures.xml with the chosen temp_name, launches the manifest's launcher and
 * runs the paused main looper while background threads and the server work.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static ContentServer server() {
        return ContentServer.start();
    }

    /** Hands ConfigureUtils the app's configures.xml with another temp_name, as another build would. */
    public static void useTemplate(String tempName) throws Exception {
        // The asset is parsed fresh on every call, so an earlier call's temp_name never carries
        // over.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("configures.xml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        in.close();
        // Only the first temp_name element is replaced, and the file must have one, or item(0) is
        // null.
        doc.getElementsByTagName("temp_name").item(0).setTextContent(tempName);
        // ConfigureUtils' static fields are written by reflection, so they must keep the names
        // "doc" and "xpath", or this throws NoSuchFieldException.
        Field field = ConfigureUtils.class.getDeclaredField("doc");
        field.setAccessible(true);
        field.set(null, doc);
        Field xpath = ConfigureUtils.class.getDeclaredField("xpath");
        xpath.setAccessible(true);
        xpath.set(null, javax.xml.xpath.XPathFactory.newInstance().newXPath());
    }

    /**
     * Loads the configuration as WelcomeActivity does (ConfigureUtils.init), with the given
     * temp_name, so that a screen can be started directly.
     */
    public static void configure(String tempName) throws Exception {
        // useTemplate runs first, so doc and xpath are already set when init runs.
        useTemplate(tempName);
        ConfigureUtils.init();
    }

    /** Starts the launcher activity of the manifest, as the phone's launcher does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
        // start then fails on it.
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start and resume, and makes it visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of being declared by every caller.
            throw new AssertionError(e);
        }
    }

    /** The next activity any screen has started, or null. */
    public static Intent nextStarted() {
        // Each call takes the intent off the queue, so a second call sees the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drops the activities earlier tests started, so that nextStarted() sees only what follows. */
    public static void clearStarted() {
        // This ends only because nextStarted() removes each intent it returns.
        while (nextStarted() != null) {
            // drop what earlier tests started
        }
    }

    /** Runs the main looper and lets other threads work for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // do-while, so even idle(0) runs one step.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it didn't within ms. */
    public static boolean waitFor(Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // With ms of 0 or less, the condition is never checked and the result is false.
        while (System.currentTimeMillis() < end) {
            step();
            try {
                // The condition is checked after each step; an exception from it, such as a view
                // not there yet, counts as not yet.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not yet
            }
        }
        return false;
    }

    private static void step() {
        // Each step moves the paused main looper 50 ms ahead and runs what falls due, then sleeps
        // 20 real ms for other threads. idle(500) therefore makes at most about 25 steps, about
        // 1250 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is kept, so later sleeps throw at once and the remaining steps do
            // not pause.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the shown TextViews under the view, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first view under the view (itself included) whose text is exactly text, or null. */
    public static View find(View view, String text) {
        // Matches the whole text exactly, untrimmed, and ignores visibility; the search is depth
        // first, parent before children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under the view (itself included) of the type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All views under the view (itself included) of the type, in screen order. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collectAll(view, type, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collectAll(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The text of the TextView with the id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view the list's adapter draws for the row at position. */
    public static View row(ListViewLayout list, int position) {
        // A null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(position, null, list.getListView());
    }

    /** The body of a GET of the url, read as UTF-8 text. */
    public static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The "\\A" delimiter makes the whole stream one token; an empty body gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }
}
