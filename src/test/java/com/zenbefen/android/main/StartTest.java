/*
 * Drives the app's start through WelcomeActivity and checks what happens next. On a first run it
 * shows the guide; once the guide is done it goes to the main screen. Along the way it sends the
 * statistics and client-registration requests, and it picks the main activity from temp_name.
 * setUp stores version "0.0.0" and clears the started intents, so every test begins as a first run
 * of this version. The splash does its work in the background. nextStarted and request therefore
 * poll for up to 30 seconds for the next started intent or for a given server request.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.server.ContentServer;
import com.zenbefen.server.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Callable;

/** The start through WelcomeActivity, the first-run guide, and the choice of main screen by temp_name. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ContentServer server;
    private SharedPreferenceService sp;

    @Before
    public void setUp() throws Exception {
        // Keeps the server so request() can read the requests it has recorded.
        server = AppDriver.server();
        AppDriver.useTemplate("tabbed");
        sp = SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
        sp.put("APP_VERSION_NAME", "0.0.0"); // a version whose guide was never shown
        // Drops intents left over from earlier tests so nextStarted sees only this test's starts.
        AppDriver.clearStarted();
    }

    @Test
    public void firstLaunchShowsSplashReportsTheDeviceAndOpensTheGuide() throws Exception {
        // Marks the request count before launch, so request() searches only the requests this
        // launch sends.
        int before = server.requests().size();
        Activity welcome = AppDriver.launch();
        assertEquals("© 2014 掌上新闻", ((TextView) welcome.findViewById(R.id.tv_copyright)).getText().toString());

        // The guide opens because the stored version "0.0.0" differs from the current one.
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        Request stat = request(before, "/statistics");
        assertEquals("1958", stat.query.get("app_id"));
        // install=1 is the first-run marker. The second launch in the next test expects it to be
        // absent.
        assertEquals("1", stat.query.get("install"));
        assertEquals("1", stat.query.get("debug"));
        Request client = request(before, "/client/mobile");
        assertEquals("POST", client.method);
        assertEquals("1958", client.form.get("appid"));
        // The program name is checked after URL-decoding, since the form field holds it encoded.
        assertEquals("掌上新闻", URLDecoder.decode(client.form.get("program_name"), "UTF-8"));
    }

    @Test
    public void guidePagesLeadToTheMainScreenOnceForThisVersion() throws Exception {
        AppDriver.launch();
        GuideActivity guide = (GuideActivity) AppDriver.start(nextStarted());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        TextView index = (TextView) guide.findViewById(R.id.cursor);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", index.getText().toString());

        pager.setCurrentItem(1);
        assertEquals("2/3", index.getText().toString());
        swipeLeft(guide);
        // On the middle page, a left swipe only moves the pager; nothing is started.
        assertNull("only the last page leaves the guide", AppDriver.nextStarted());

        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        swipeLeft(guide);
        assertEquals(MainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Finishing the guide stores the current version, so the guide is not shown again for it.
        assertEquals(Variable.APP_VERSION_NAME, sp.get("APP_VERSION_NAME", ""));

        // the next launch of the same version goes straight to the main screen, as no install
        int before = server.requests().size();
        AppDriver.launch();
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Variable.IS_FIRST_OPEN);
        // The same version launching again still reports statistics, but without the install
        // parameter.
        assertNull(request(before, "/statistics").query.get("install"));
    }

    @Test
    public void backOnTheFirstRunGuideOpensTheMainScreen() {
        AppDriver.launch();
        GuideActivity guide = (GuideActivity) AppDriver.start(nextStarted());
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals(Variable.APP_VERSION_NAME, sp.get("APP_VERSION_NAME", ""));
    }

    @Test
    public void tempNameChoosesTheMainScreen() throws Exception {
        // Pairs of temp_name and expected main activity. "drawer1" and the "unknown" name both
        // fall back to MainSlideActivity.
        String[][] routes = {{"tabbed", "MainTabActivity"}, {"magazine", "MainMetroActivity"},
                {"aihangzhou", "MainMetroActivity2"}, {"wifisz", "MainGridActivity"}, {"drawer", "MainSlideActivity"},
                {"drawer1", "MainSlideActivity"}, {"unknown", "MainSlideActivity"}};
        for (String[] route : routes) {
            AppDriver.configure(route[0]);
            // route[0] is the assertion message, so a failure names the template that routed
            // wrong.
            assertEquals(route[0], route[1], ConfigureUtils.getMainActivity().getSimpleName());
        }
        // drawer2 is folded into drawer: its menu style is leftSlideStyle (2 in configures.xml)
        AppDriver.useTemplate("drawer2");
        // Storing the current version skips the guide, so the launch goes straight to the main
        // screen.
        sp.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
        AppDriver.launch();
        assertEquals(MainSlideActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Launching with "drawer2" rewrites temp_name to "drawer" and keeps its menu style as 2.
        assertEquals("drawer", ConfigureUtils.temp_name);
        assertEquals(2, ConfigureUtils.getMenuStyle());
    }

    /** The next activity started, waiting for the splash's background work. */
    private static Intent nextStarted() {
        // A one-element array lets the anonymous Callable hand its result back, because captured
        // locals must be effectively final.
        final Intent[] next = new Intent[1];
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = AppDriver.nextStarted();
                return next[0] != null;
            }
        }, 30000);
        // The result of waitFor is not checked. This null check is what fails the test after the
        // 30-second timeout.
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    /** The first request to the path since the server had received `before` requests, waiting for it. */
    private Request request(final int before, final String path) {
        final Request[] found = new Request[1];
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Request> all = server.requests();
                // subList(before, size) skips requests from before the mark. The first match in
                // arrival order wins, so a later request to the same path is ignored.
                for (Request r : all.subList(before, all.size())) {
                    if (r.path.equals(path)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        }, 30000);
        assertNotNull("no request to " + path, found[0]);
        return found[0];
    }

    /** A finger moving from right to left across the screen. */
    private static void swipeLeft(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t. The finger goes down at x=300 and lifts at x=40 on
        // the same y, 100 ms later, a 260-pixel move to the left.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 200, 0));
    }
}
