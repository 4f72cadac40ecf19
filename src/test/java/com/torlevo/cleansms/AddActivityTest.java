/*
 * Drives AddActivity over the five senders seeded by openAdd. button7 is expected to tick and save
 * the two AD- senders. button8 opens a dialog: its proceed button ticks and saves VK-BNK, and its
 * cancel button saves nothing. Results are read back from the list's checked rows, from
 * SQLiteTablesJava's addr column and from the latest toast.
 */
package com.torlevo.cleansms;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddActivityTest extends SmsTestBase {

    /**
     * Seeds one day-old message per sender. The assertions take the list rows in this insertion
     * order: AD-SHOPX at 0, VK-BNK at 1 and AD-NEWS at 4. idle lets the activity's posted work
     * finish before a test reads the list.
     */
    AddActivity openAdd() {
        sms("AD-SHOPX", "sale", 1);
        sms("VK-BNK", "balance", 1);
        sms("+14155550123", "hello", 1);
        sms("9876543210", "call me", 1);
        sms("AD-NEWS", "news", 1);
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        idle(100);
        return add;
    }

    @Test
    public void adSendersAreTickedAndSaved() {
        AddActivity add = openAdd();
        add.findViewById(R.id.button7).performClick();
        ListView senders = (ListView) add.findViewById(R.id.listView3);
        // Rows 0 and 4 are the AD- senders, while row 1, VK-BNK, must stay unticked.
        assertTrue(senders.isItemChecked(0) && senders.isItemChecked(4));
        assertFalse(senders.isItemChecked(1));
        // pullItems returns saved addresses in insertion order, so AD-SHOPX comes before AD-NEWS.
        assertEquals(Arrays.asList("AD-SHOPX", "AD-NEWS"), new SQLiteTablesJava(app).pullItems("addr"));
        assertEquals("2 added to Spam List!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAdSendersNothingIsSelected() {
        // The store holds a single phone-number sender, so the ad button finds nothing to tick and
        // the spam list stays empty.
        sms("+14155550123", "hello", 1);
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add.findViewById(R.id.button7).performClick();
        assertEquals("Nothing to Select!", ShadowToast.getTextOfLatestToast());
        assertTrue(new SQLiteTablesJava(app).pullItems("addr").isEmpty());
    }

    @Test
    public void selectMoreTicksAndSavesShortCodesOnContinue() {
        AddActivity add = openAdd();
        add.findViewById(R.id.button8).performClick();
        // PROCEED is the dialog's positive button; idle(10) lets its click handler tick the row
        // and save before the list is read.
        dialog().getButton(PROCEED).performClick();
        idle(10);
        ListView senders = (ListView) add.findViewById(R.id.listView3);
        assertTrue(senders.isItemChecked(1));
        assertEquals(Arrays.asList("VK-BNK"), new SQLiteTablesJava(app).pullItems("addr"));
        assertEquals("1 added to Spam List!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectMoreCancelledSelectsNothing() {
        AddActivity add = openAdd();
        add.findViewById(R.id.button8).performClick();
        // CANCEL, the negative button, must toast and save nothing.
        dialog().getButton(CANCEL).performClick();
        idle(10);
        assertEquals("Nothing Selected!", ShadowToast.getTextOfLatestToast());
        assertTrue(new SQLiteTablesJava(app).pullItems("addr").isEmpty());
    }
}
