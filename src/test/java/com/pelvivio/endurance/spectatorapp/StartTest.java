/*
 * Runs the app from its launcher against the server that EventServerRule starts and checks where
 * it lands. SplashActivity is built first, and the main looper runs until the splash starts its
 * next activity. HomeActivity is then built from that same intent. Between the two steps, the
 * colour stored from the event's config is checked. print and describe walk each screen's view
 * tree depth-first and write its texts, list items and images to standard output, so a run shows
 * what each screen holds.
 */
package com.pelvivio.endurance.spectatorapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (the README's start command runs this class): the stand-in event server comes up with
 * the sample data, the app runs from its launcher, and what the screens show is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each test gets a server bound to the DEV port before it runs, and the server is stopped
     * after it.
     */
    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Test
    public void launcherLoadsTheConfigsAndOpensTheSingleEventHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        ShadowActivity shadow = shadowOf(splash);
        // The splash loads its configs off the main thread, so its next activity is known only
        // after the looper has run. peekNextStartedActivity leaves the intent in place for
        // getNextStartedActivity below.
        EventServerRule.waitFor(() -> shadow.peekNextStartedActivity() != null);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the single event's config came from the event server: its theme colour is stored
        assertEquals("#D32F2F", ConfigurationManager.getThemeColorStyle(EventApp.getApplication()));

        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The condition already holds, so waitFor skips its loop and idles the main looper once.
        // This lets the home screen finish its queued work before it is printed.
        EventServerRule.waitFor(() -> true);
        print(home);
        assertEquals("CITY MARATHON", home.getTitle().toString());
    }

    private static void print(Activity activity) {
        List<String> shown = new ArrayList<>();
        describe(activity.getWindow().getDecorView(), shown);
        System.out.println(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\": " + shown);
    }

    private static void describe(View view, List<String> shown) {
        // a closed drawer is invisible, not gone: its entries are listed too
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // An AdapterView's rows come from its adapter, so each item is listed with String.valueOf,
        // and a null adapter gives "list []". As a ViewGroup, its child views are still walked
        // below.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            List<String> items = new ArrayList<>();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                items.add(String.valueOf(adapter.getItem(i)));
            }
            shown.add("list " + items);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // getResourceEntryName throws for View.NO_ID, so an image without an id is reported
            // under the entry name of android.R.id.empty.
            shown.add("[image " + view.getResources().getResourceEntryName(view.getId() == View.NO_ID
                    ? android.R.id.empty : view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
