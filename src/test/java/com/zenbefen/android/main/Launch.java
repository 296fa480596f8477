package com.zenbefen.android.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.util.ConfigureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        String template = System.getProperty("template", "");
        if (template.length() > 0) {
            AppDriver.useTemplate(template);
        }
        Activity welcome = AppDriver.launch();
        print("splash", welcome);
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            AppDriver.idle(50);
            next = AppDriver.nextStarted();
        }
        Activity screen = AppDriver.start(next);
        if (screen instanceof GuideActivity) {
            print("guide", screen);
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            ((GuideActivity) screen).right2Left();
            screen = AppDriver.start(AppDriver.nextStarted());
        }
        AppDriver.idle(3000);
        System.out.println("template " + ConfigureUtils.temp_name + ": " + screen.getClass().getSimpleName());
        print("main", screen);
        File shot = new File("target/launch-" + ConfigureUtils.temp_name + ".png");
        save(screen.getWindow().getDecorView(), shot);
        System.out.println("screenshot: " + shot.getPath());
    }

    private static void print(String what, Activity activity) {
        System.out.println("== " + what + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
