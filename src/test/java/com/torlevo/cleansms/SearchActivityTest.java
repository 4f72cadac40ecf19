/*
 * Covers the two search screens: the Search tab of SpamActivity and SearchMainActivity, which
 * opens from MainActivity's menu. scan types into the field and presses button2. The option
 * buttons then count matches for the exact sender (button3), senders containing the text (button4)
 * and bodies containing it (button5). A pressed option opens the same age dialog as the Clean tab.
 * Also checked: scans close the cursors they open, empty text and a missing default are refused,
 * and the tab gets its READ_SMS answer.
 */
package com.torlevo.cleansms;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends SmsTestBase {

    /**
     * Four messages chosen so each search differs: two from BANK, a 40-day one from XY-BANKAB, and
     * a phone-number message whose body has "bank" in lower case.
     */
    void fill() {
        sms("BANK", "balance low", 1);
        sms("BANK", "BANK OTP", 10);
        sms("XY-BANKAB", "statement", 40);
        sms("+14155550123", "at the bank", 3);
    }

    SpamActivity searchTab() {
        // Moves the pager to the third page, the Search tab, and idles so its setup runs.
        SpamActivity cleaner = openCleaner().get();
        ((ViewPager) cleaner.findViewById(R.id.container)).setCurrentItem(2);
        idle(100);
        return cleaner;
    }

    static void scan(Activity activity, String text) {
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.editText);
        shadowOf(activity).setCurrentFocus(search);
        search.setText(text);
        activity.findViewById(R.id.button2).performClick();
    }

    static Button option(Activity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    @Test
    public void searchTabSuggestsSendersAndScanCountsEachMatch() {
        fill();
        SpamActivity cleaner = searchTab();
        ListAdapter suggestions = ((AutoCompleteTextView) cleaner.findViewById(R.id.editText)).getAdapter();
        // Three suggestions for four messages, one per sender, with XY-BANKAB second.
        assertEquals(3, suggestions.getCount());
        assertEquals("XY-BANKAB", suggestions.getItem(1));

        // Forgets the cursors opened during setup, so openCursors counts only those of the scan,
        // and all of those must be closed.
        cursors.clear();
        scan(cleaner, "bank");
        assertEquals(0, openCursors());
        // With "bank" the exact option counts both BANK texts. The like option adds XY-BANKAB for
        // 3. The body option finds "BANK OTP" and "at the bank".
        assertEquals("Clear 2 Messages Found with Sender/Recipient -> bank", option(cleaner, R.id.button3).getText().toString());
        assertEquals("Clear 3 Messages Found with Sender/Recipient Like -> bank", option(cleaner, R.id.button4).getText().toString());
        assertEquals("Clear 2 Messages Found With -> bank", option(cleaner, R.id.button5).getText().toString());
        assertTrue(option(cleaner, R.id.button3).isEnabled() && option(cleaner, R.id.button4).isEnabled()
                && option(cleaner, R.id.button5).isEnabled());
    }

    @Test
    public void scanEnablesOnlyButtonsWithMessagesAndALikeCountThatDiffers() {
        fill();
        SpamActivity cleaner = searchTab();
        scan(cleaner, "BANKAB");
        // "BANKAB" equals no sender and appears in no body, so button3 and button5 are off, while
        // the like count of 1 enables button4. With "XY-BANKAB" the exact and like counts are both
        // 1, so button4 is off.
        assertFalse(option(cleaner, R.id.button3).isEnabled());
        assertEquals("Clear 1 Message Found with Sender/Recipient Like -> BANKAB", option(cleaner, R.id.button4).getText().toString());
        assertTrue(option(cleaner, R.id.button4).isEnabled());
        assertFalse(option(cleaner, R.id.button5).isEnabled());

        scan(cleaner, "XY-BANKAB");
        assertTrue(option(cleaner, R.id.button3).isEnabled());
        assertFalse(option(cleaner, R.id.button4).isEnabled());
    }

    @Test
    public void scanRefusesEmptyTextAndAsksToBeDefault() {
        SpamActivity cleaner = searchTab();
        // Empty text is refused with a toast, and with another app default a scan asks for
        // CLEANSMS.
        scan(cleaner, "");
        assertEquals("No Search Text Entered !", ShadowToast.getTextOfLatestToast());

        setDefault(MESSAGING);
        scan(cleaner, "bank");
        assertAsksDefault(CLEANSMS);
    }

    @Test
    public void withNoDefaultSmsAppBothSearchesAskToBecomeIt() {
        setDefault(null);
        // With no default, opening either screen asks to become default, and each scan asks again.
        SpamActivity cleaner = Robolectric.buildActivity(SpamActivity.class).setup().get();
        idle(100);
        assertAsksDefault(CLEANSMS);
        scan(cleaner, "bank");
        assertAsksDefault(CLEANSMS);

        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        assertAsksDefault(CLEANSMS);
        scan(search, "bank");
        assertAsksDefault(CLEANSMS);
    }

    @Test
    public void clearingLikeSenderResultsOlderThan30DaysDeletesThem() throws Exception {
        fill();
        SpamActivity cleaner = searchTab();
        scan(cleaner, "bank");
        // The like option with "bank" covers three messages, and age item 2 leaves only the 40-day
        // statement to delete.
        option(cleaner, R.id.button4).performClick();
        answer(dialog(), 2, PROCEED);
        awaitErase();
        assertEquals(Arrays.asList("balance low", "BANK OTP", "at the bank"), bodies());
        assertTrue(ShadowToast.showedToast("1 Messages Deleted!"));
    }

    @Test
    public void reviewOfExactSenderResultsListsThem() {
        fill();
        SpamActivity cleaner = searchTab();
        scan(cleaner, "bank");
        // The exact option with age item 1 lists only BANK's 10-day message.
        option(cleaner, R.id.button3).performClick();
        answer(dialog(), 1, REVIEW);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, started()).setup().get();
        assertEquals(Arrays.asList("BANK - BANK OTP"), CleanActivityTest.rows(review));
    }

    @Test
    public void searchTabGetsTheAnswerToItsReadSmsRequest() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        setDefault(CLEANSMS);
        SpamActivity cleaner = Robolectric.buildActivity(SpamActivity.class).setup().get();
        // The phone's permission dialog answers the request it has in flight.
        int request = shadowOf(cleaner).getNextStartedActivityForResult().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // The answer passed back with that code must reach the tab's handler, which toasts
        // Thanks!.
        cleaner.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSearchScansAndItsInfoButtonExplains() {
        fill();
        // The menu item starts SearchMainActivity once CleanSMS is default. Its scan gives the
        // same like count of 3 and closes its cursors, and its fab shows an info snackbar.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setDefault(CLEANSMS);
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class, started()).setup().get();
        cursors.clear();
        scan(search, "bank");
        assertEquals(0, openCursors());
        assertEquals("Clear 3 Messages Found with Sender/Recipient Like -> bank", option(search, R.id.button4).getText().toString());
        assertTrue(option(search, R.id.button4).isEnabled());

        search.findViewById(R.id.fab).performClick();
        idle(100);
        TextView snackbar = (TextView) search.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Info: Search for Specific Text in SMS", snackbar.getText().toString());
    }
}
