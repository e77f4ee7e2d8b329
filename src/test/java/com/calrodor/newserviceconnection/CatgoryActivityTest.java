/*
 * Checks the category screen against the StandInServer. One test opens it from the load screen's
 * view button and reads the list it fills from the category endpoint. The other stops the server
 * to force the failure path. Each test first runs online(), which starts the server and switches
 * mobile data on.
 */
package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CatgoryActivityTest {

    @Before
    public void online() throws Exception {
        StandInHelper.online();
    }

    @Test
    public void viewLabelListsEveryCategoryWithItsRangeAndUpCloses() throws Exception {
        ApplyLoadActivity applyLoad = Robolectric.buildActivity(ApplyLoadActivity.class).setup().get();
        applyLoad.findViewById(R.id.view_TVBTN).performClick();
        CatgoryActivity activity = Robolectric.buildActivity(CatgoryActivity.class,
                shadowOf(applyLoad).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.cat_list);
        // waitFor keeps idling the main looper until the adapter is present, and fails after
        // twenty seconds.
        StandInHelper.waitFor(() -> list.getAdapter() != null);

        assertEquals(7, list.getAdapter().getCount());
        assertEquals("41-Domestic : 0.5 - 5.0 kW", list.getAdapter().getItem(0));
        assertEquals("69-Temporary Puja Pandal : 0.5 - 10.0 kW", list.getAdapter().getItem(6));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsSystemErrorAndCloses() throws Exception {
        // The server is stopped before the activity is built, so the screen's request has nothing
        // to reach. The finally block starts it again so later tests in the same JVM find it
        // running; start() returns early only when a server is already up.
        StandInServer.stop();
        try {
            CatgoryActivity activity = Robolectric.buildActivity(CatgoryActivity.class).setup().get();
            StandInHelper.waitFor(activity::isFinishing);
            assertEquals("System error! Please try again!", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start();
        }
    }
}
