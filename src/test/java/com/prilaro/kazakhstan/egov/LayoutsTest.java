/*
 * Inflates every layout in the app's resources into a throwaway parent and gathers the failures,
 * so one run reports every broken layout at once. Layouts that fail because they hold a fragment
 * are skipped.
 */
package com.prilaro.kazakhstan.egov;

import static org.junit.Assert.assertTrue;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prilaro.kazakhstan.egov.activity.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates: each view class it names exists and takes the attributes given. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Only created, not resumed: the activity is needed just for a themed inflater, so theme
        // attributes in the layouts resolve.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).create().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<String>();
        // Each public field of R.layout is the int ID of one layout, read statically with
        // getInt(null).
        for (Field field : R.layout.class.getFields()) {
            try {
                // A fresh parent with attach set to true lets the layout's root parameters be
                // resolved against a real ViewGroup.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (InflateException e) {
                // A <fragment> needs its host activity; those layouts open with their screens.
                if (!String.valueOf(e.getMessage()).contains("fragment")) {
                    // Failures are collected rather than thrown, so the loop carries on to the
                    // remaining layouts.
                    failed.add(field.getName() + ": " + e.getMessage());
                }
            }
        }
        // The message lists each failed layout by field name with its exception message.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
