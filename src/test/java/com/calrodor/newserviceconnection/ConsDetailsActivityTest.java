/*
 * Checks the consumer details form. The setup method opens the form with the district,
 * sub-division, category and load extras that earlier screens pass on. Each test presses continue
 * through next(), which returns the started intent, or null when validation keeps the user on the
 * form. One test fills every field and checks that each extra reaches the address screen. The
 * other walks through the validation refusals one after another.
 */
package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsDetailsActivityTest {

    ConsDetailsActivity activity;
    EditText name, father, gstn;

    @Before
    public void open() throws Exception {
        StandInHelper.online();
        Intent intent = new Intent().putExtra("dist", "Kamrup").putExtra("sub", "SD01")
                .putExtra("cat", "41").putExtra("load", "2");
        activity = Robolectric.buildActivity(ConsDetailsActivity.class, intent).setup().get();
        name = activity.findViewById(R.id.name_ET);
        father = activity.findViewById(R.id.father_ET);
        gstn = activity.findViewById(R.id.gstn_ET);
    }

    /**
     * Robolectric removes the intent it hands back, so each call sees only what that click
     * started, or null if the click started nothing.
     */
    private Intent next() {
        activity.findViewById(R.id.cont_btn).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void applicantGoesOnToAddressWithEveryExtra() {
        name.setText("Ranjit Das");
        father.setText("Bimal Das");
        gstn.setText("18AABCU9603R1ZM");
        Spinner type = activity.findViewById(R.id.type_Spn);
        // Selects by the label shown rather than by a fixed position, so the spinner's item order
        // can change without breaking the test.
        for (int i = 0; i < type.getCount(); i++) {
            if (type.getItemAtPosition(i).equals("Pre-Paid Consumer")) {
                type.setSelection(i);
            }
        }

        Intent next = next();
        assertEquals(AddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("prePaidConsumer", next.getStringExtra("type"));
        assertEquals("Ranjit Das", next.getStringExtra("name"));
        assertEquals("Bimal Das", next.getStringExtra("father"));
        assertEquals("18AABCU9603R1ZM", next.getStringExtra("gstn"));
        assertEquals("Kamrup", next.getStringExtra("dist"));
        assertEquals("SD01", next.getStringExtra("sub"));
        assertEquals("41", next.getStringExtra("cat"));
        assertEquals("2", next.getStringExtra("load"));
    }

    @Test
    public void namesAreRequiredAndAShortGstinIsRefused() {
        // Each refusal is checked in turn: an empty name, then an empty father's name, then an
        // eleven-character GSTIN that gets the Invalid GSTIN error.
        assertNull(next());
        assertNotNull(name.getError());
        name.setText("Ranjit Das");
        assertNull(next());
        assertNotNull(father.getError());
        father.setText("Bimal Das");
        gstn.setText("18AABCU9603");
        assertNull(next());
        assertEquals("Invalid GSTIN", gstn.getError().toString());

        // An empty GSTIN is accepted. With the spinner left untouched, the type sent is
        // postPaidConsumer.
        gstn.setText("");
        assertEquals("postPaidConsumer", next().getStringExtra("type"));
    }
}
