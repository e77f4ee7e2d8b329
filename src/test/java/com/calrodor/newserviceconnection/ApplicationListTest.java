package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationListTest {

    @Test
    public void eachRowsViewLabelOpensThatApplication() throws Exception {
        ApplicationList activity = Robolectric.buildActivity(ApplicationList.class,
                ApplicationStatusActivityTest.found("9876500001")).setup().get();
        ListView list = activity.findViewById(R.id.appl_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("NSC000000003", ((TextView) row.findViewById(R.id.appl_lis_tv)).getText().toString());
        assertEquals("CN10000003", ((TextView) row.findViewById(R.id.cons_list_tv)).getText().toString());

        row.findViewById(R.id.view_list_tv).performClick();
        StandInHelper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("NSC000000003", details.getStringExtra("applNo"));
        assertEquals("54", details.getStringExtra("category_code"));
    }
}
