/*
 * Inflates every layout in the app's R.layout class inside a Robolectric activity and fails once
 * at the end with a list of each layout that threw, so one broken layout cannot hide another.
 */
package com.zenbefen.android.app1958;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenbefen.android.main.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout, with the app's own and the outside views it holds, inflates. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppDriver.configure("tabbed");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        // Each public static int field of R.layout is a layout id, read with getInt(null) because
        // the fields are static.
        for (Field field : R.layout.class.getFields()) {
            try {
                // A fresh FrameLayout parent with attachToRoot true lets layouts whose root is a
                // merge tag inflate, which needs a parent.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Exception e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
