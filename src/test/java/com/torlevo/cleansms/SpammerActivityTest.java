/*
 * Checks the spammers tab of SpamActivity and the AddActivity screen it opens against the saved
 * sender table. Each test seeds messages with sms and saved senders with SQLiteTablesJava, opens
 * the cleaner on its second page, taps rows, then reads the saved addresses back with
 * pullItems("addr"). Saved senders show ticked, with their count in a label; AddActivity lists
 * only unsaved senders, and a tap toggles that row's sender in the table.
 */
package com.torlevo.cleansms;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpammerActivityTest extends SmsTestBase {

    /**
     * Page index 1 is the spammers tab; idle lets the switch settle so callers find its list and
     * count filled.
     */
    static SpamActivity spammersTab(ActivityController<SpamActivity> cleaner) {
        ((ViewPager) cleaner.get().findViewById(R.id.container)).setCurrentItem(1);
        idle(100);
        return cleaner.get();
    }

    static ListView list(android.app.Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    @Test
    public void savedSendersAreTickedCountedAndToggled() {
        SQLiteTablesJava spammers = new SQLiteTablesJava(app);
        spammers.insertItem("AD-SHOPX", "Y");
        spammers.insertItem("BZ-INFO", "Y");
        SpamActivity cleaner = spammersTab(openCleaner());
        ListView list = list(cleaner, R.id.listView2);
        TextView count = (TextView) cleaner.findViewById(R.id.textView18);
        assertEquals("2", count.getText().toString());
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));

        // Row 0 is still AD-SHOPX after being unticked, so the second tap saves it again, and
        // pullItems then lists it after BZ-INFO.
        clickRow(list, 0);
        assertEquals(Arrays.asList("BZ-INFO"), spammers.pullItems("addr"));
        assertEquals("1", count.getText().toString());

        clickRow(list, 0);
        assertEquals(Arrays.asList("BZ-INFO", "AD-SHOPX"), spammers.pullItems("addr"));
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void editIconOpensAddWhereTickingSavesAndUntickingRemoves() {
        sms("AD-SHOPX", "sale", 1);
        sms("AD-SHOPX", "sale again", 2);
        sms("+14155550123", "hello", 1);
        sms("BZ-INFO", "info", 1);
        SQLiteTablesJava spammers = new SQLiteTablesJava(app);
        spammers.insertItem("BZ-INFO", "Y");
        SpamActivity cleaner = spammersTab(openCleaner());
        // With another app or no app as default SMS app, the edit icon asks to become the default
        // instead of opening AddActivity.
        for (String other : new String[]{MESSAGING, null}) {
            setDefault(other);
            cleaner.findViewById(R.id.imageButton2).performClick();
            assertAsksDefault(CLEANSMS);
        }

        setDefault(CLEANSMS);
        cleaner.findViewById(R.id.imageButton2).performClick();
        // Robolectric records a started activity rather than launching it, so AddActivity is built
        // here with the intent from started().
        AddActivity add = Robolectric.buildActivity(AddActivity.class, started()).setup().get();
        idle(100);
        ListView senders = list(add, R.id.listView3);
        // Two rows: BZ-INFO is left out as already saved, and AD-SHOPX shows once despite two
        // messages.
        assertEquals(2, senders.getCount());
        assertEquals("AD-SHOPX", senders.getItemAtPosition(0));
        assertEquals("+14155550123", senders.getItemAtPosition(1));

        clickRow(senders, 1);
        assertEquals(Arrays.asList("BZ-INFO", "+14155550123"), spammers.pullItems("addr"));
        clickRow(senders, 1);
        assertEquals(Arrays.asList("BZ-INFO"), spammers.pullItems("addr"));
    }

    @Test
    public void afterAddingSendersATapActsOnTheRowShown() {
        sms("AD-SHOPX", "sale", 1);
        sms("BZ-INFO", "info", 1);
        ActivityController<SpamActivity> cleaner = openCleaner();
        spammersTab(cleaner);
        assertEquals("List Empty. Click Edit icon to add Spammers!", ShadowToast.getTextOfLatestToast());

        cleaner.get().findViewById(R.id.imageButton2).performClick();
        ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, started()).setup();
        // The cleaner is paused and stopped while AddActivity is in front, then restarted after
        // AddActivity is destroyed, so the later tap at row 0 must act on the sender that row
        // shows after resume; only BZ-INFO stays saved.
        cleaner.pause().stop();
        idle(100);
        clickRow(list(add.get(), R.id.listView3), 0);
        clickRow(list(add.get(), R.id.listView3), 1);
        add.pause().stop().destroy();
        cleaner.restart().resume();
        idle(100);

        clickRow(list(cleaner.get(), R.id.listView2), 0);
        assertEquals(Arrays.asList("BZ-INFO"), new SQLiteTablesJava(app).pullItems("addr"));
    }
}
