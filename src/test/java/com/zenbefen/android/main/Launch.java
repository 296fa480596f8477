package com.zenbefen.android.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start example: `mvn -q test -Dtest=Launch [-Dtemplate=tabbed|magazine|aihangzhou|wifisz|drawer]`.
 * Starts the content server, launches the app through its manifest's launcher, goes through the
 * first-run guide, waits for the main screen's first module to load, prints the texts on screen
 * and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        AppDriver.server();
        // Without -Dtemplate, the app keeps the template it is configured with.
        String template = System.getProperty("template", "");
        if (template.length() > 0) {
            AppDriver.useTemplate(template);
        }
        Activity welcome = AppDriver.launch();
        print("splash", welcome);
        Intent next = null;
        // Polls for up to 600 × 50 ms = 30 s for the splash to start the next screen. If none
        // comes, next stays null and the start below fails.
        for (int i = 0; i < 600 && next == null; i++) {
            AppDriver.idle(50);
            next = AppDriver.nextStarted();
        }
        Activity screen = AppDriver.start(next);
        // The guide appears only on the first run; otherwise the next screen is the main one.
        if (screen instanceof GuideActivity) {
            print("guide", screen);
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
            // The guide is left from its last page, so the pager goes there before the swipe.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            ((GuideActivity) screen).right2Left();
            screen = AppDriver.start(AppDriver.nextStarted());
        }
        // tabbed and drawer open the first module; the other templates show their menu first
        boolean menu = !(screen instanceof MainTabActivity || screen instanceof MainSlideActivity);
        // A null path waits for no request, only for the server to fall quiet.
        settle(screen, menu ? null : "/publish/content");
        System.out.println("template " + ConfigureUtils.temp_name + ": " + screen.getClass().getSimpleName());
        print("main", screen);
        File shot = new File("target/launch-" + ConfigureUtils.temp_name + ".png");
        save(screen.getWindow().getDecorView(), shot);
        System.out.println("screenshot: " + shot.getPath());
        if (menu) {
            ((HomeEvent) screen).gotoChild(ConfigureUtils.module_list.get(0)); // as its tile does
            settle(screen, "/publish/content");
            print("first module", screen);
        }
        ListView list = list(screen.getWindow().getDecorView());
        System.out.println("== first module's list rows");
        // With no shown list, list is null and nothing is printed.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
    }

    /**
     * Waits for a request to the path (when given), then until the server has had no request for
     * 2 s (images loaded), drawing frames as a phone does: a list's refresh header closes in
     * computeScroll, which draw calls.
     */
    private static void settle(Activity screen, final String path) throws Exception {
        final ContentServer server = AppDriver.server();
        // The result is not checked, so after 30 s the quiet wait starts anyway.
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return path == null || server.lastRequest(path) != null;
            }
        }, 30000);
        int count = -1;
        long quiet = 0;
        // The loop stops after 2 s of quiet or 30 s in all.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && quiet < 2000; ) {
            long t = System.currentTimeMillis();
            AppDriver.idle(100);
            // This only draws, to run computeScroll; nothing is written.
            save(screen.getWindow().getDecorView(), null);
            int now = server.requests().size();
            // Time counts as quiet only while the request count stays the same, and any new
            // request resets it. The first pass compares with -1, so quiet starts at 0. With 100
            // ms steps, about 20 quiet steps end the loop.
            quiet = now == count ? quiet + System.currentTimeMillis() - t : 0;
            count = now;
        }
    }

    /** The first shown ListView under the view, or null. */
    private static ListView list(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(String what, Activity activity) {
        System.out.println("== " + what + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, which a view that is not laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (file == null) {
            return;
        }
        // target/ may not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
