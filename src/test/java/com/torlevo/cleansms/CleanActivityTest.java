/*
 * Exercises the Clean tab of SpamActivity, reached through openCleaner. Each category button opens
 * an age dialog: its proceed button runs EraseSMSJava and its review button starts ReviewActivity
 * with the messages that would go. answer picks the age by index, and these tests take item 0 as
 * every age, item 1 as older than 7 days and item 2 as older than 30 days. With another app, or
 * none, as default, every category only asks for CleanSMS to become default.
 */
package com.torlevo.cleansms;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CleanActivityTest extends SmsTestBase {

    /**
     * Reads the rows through the adapter rather than the child views, so rows that are not laid
     * out still count; each item is a String such as "BZ-INFO - thirty-two".
     */
    static List<String> rows(ReviewActivity review) {
        ListView list = (ListView) review.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    @Test
    public void otpOlderThan7DaysIsDeletedThenTheDefaultIsToBeRestored() throws Exception {
        // Two OTP texts from the same sender, 2 and 10 days old, plus a 10-day-old text without a
        // code: with item 1 only the old OTP goes, so one deletion is toasted.
        sms("VK-BANKX", "OTP 1111 new", 2);
        sms("VK-BANKX", "OTP 2222 old", 10);
        sms("+14155550123", "no code, old", 10);
        SpamActivity cleaner = openCleaner().get();
        cleaner.findViewById(R.id.button10).performClick();
        AlertDialog dialog = dialog();
        answer(dialog, 1, PROCEED);
        awaitErase();

        assertEquals(Arrays.asList("OTP 1111 new", "no code, old"), bodies());
        assertTrue(ShadowToast.showedToast("1 Messages Deleted!"));
        // After the erase the app asks for the previous default, MESSAGING, to be restored.
        assertAsksDefault(MESSAGING);
    }

    @Test
    public void whileAnotherAppOrNoneIsDefaultEachCategoryAsksToBecomeDefault() {
        SpamActivity cleaner = openCleaner().get();
        // Covers both another app being default and no default at all; for each of the six
        // category buttons the click must only ask for the default change and must open no dialog.
        for (String other : new String[]{MESSAGING, null}) {
            setDefault(other);
            for (int id : new int[]{R.id.imageButton, R.id.button9, R.id.button10, R.id.button11, R.id.button12, R.id.button13}) {
                // Clears the last dialog, so a null latest dialog proves that this click opened
                // none.
                ShadowDialog.reset();
                cleaner.findViewById(id).performClick();
                assertAsksDefault(CLEANSMS);
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
    }

    @Test
    public void reviewOfOlderThan30DaysListsWhatProceedDeletes() throws Exception {
        sms("+14155550123", "five", 5);
        sms("+14155550123", "ten", 10);
        sms("BZ-INFO", "thirty-two", 32);
        SpamActivity cleaner = openCleaner().get();
        cleaner.findViewById(R.id.button13).performClick();
        answer(dialog(), 2, REVIEW);
        // Robolectric only records the started intent, so the test feeds it to a ReviewActivity it
        // builds itself.
        Intent review = started();
        assertEquals(Arrays.asList("BZ-INFO - thirty-two"), rows(Robolectric.buildActivity(ReviewActivity.class, review).setup().get()));

        // The same button and age with PROCEED must delete exactly what the review listed, leaving
        // the 5- and 10-day texts.
        cleaner.findViewById(R.id.button13).performClick();
        answer(dialog(), 2, PROCEED);
        awaitErase();
        assertEquals(Arrays.asList("five", "ten"), bodies());
    }

    @Test
    public void reviewOfSpamSendersListsTheirMessagesAndBackLeaves() {
        sms("AD-SHOPX", "sale", 1);
        sms("+14155550123", "hello", 1);
        // AD-SHOPX is saved as a spam sender, so only its message is reviewed and the phone-number
        // text is left out.
        new SQLiteTablesJava(app).insertItem("AD-SHOPX", "Y");
        SpamActivity cleaner = openCleaner().get();
        cleaner.findViewById(R.id.imageButton).performClick();
        answer(dialog(), 0, REVIEW);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, started()).setup().get();
        assertEquals(Arrays.asList("AD-SHOPX - sale"), rows(review));

        // button6 is the review screen's back button, which finishes it.
        review.findViewById(R.id.button6).performClick();
        assertTrue(review.isFinishing());
    }

    @Test
    public void reviewWithNothingToDeleteSaysSoAndGoesBack() {
        sms("+14155550123", "hello", 1);
        SpamActivity cleaner = openCleaner().get();
        // With item 0 and only a phone-number message stored, button12's category finds nothing,
        // so the review toasts and finishes at once.
        cleaner.findViewById(R.id.button12).performClick();
        answer(dialog(), 0, REVIEW);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, started()).setup().get();
        assertEquals("No SMS to Review", ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
    }

    @Test
    public void cleanTabCountsMessagesFromSavedSpamSenders() {
        // The count spans every age. Both AD-SHOPX texts, including the 40-day one, plus BZ-INFO's
        // make 3, and the unsaved phone number is not counted.
        sms("AD-SHOPX", "sale", 1);
        sms("AD-SHOPX", "sale again", 40);
        sms("BZ-INFO", "info", 3);
        sms("+14155550123", "hello", 3);
        SQLiteTablesJava spammers = new SQLiteTablesJava(app);
        spammers.insertItem("AD-SHOPX", "Y");
        spammers.insertItem("BZ-INFO", "Y");
        SpamActivity cleaner = openCleaner().get();
        assertEquals("3 SMS", ((TextView) cleaner.findViewById(R.id.textView16)).getText().toString());
    }
}
