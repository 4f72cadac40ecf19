/*
 * Supplies the phone for every test. Before each test a TrackedStore is registered under the sms
 * authority, MESSAGING is made the default SMS app and READ_SMS is granted. Helpers seed messages
 * with an age in days, read back the bodies left, advance the main looper, consume started intents
 * and answer the app's dialogs. openCleaner walks from MainActivity to SpamActivity. cursors is
 * static and is cleared in setUpPhone, so a test sees only the cursors opened during it.
 */
package com.torlevo.cleansms;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telephony.SmsStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The phone's part for the tests: the SMS store, the default SMS app and READ_SMS granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class SmsTestBase {
    /**
     * Package names compared with the package extra of the default-change requests.
     */
    static final String CLEANSMS = "com.torlevo.cleansms";
    static final String MESSAGING = "com.android.messaging";
    static final Uri SMS = Uri.parse("content://sms/");
    Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        cursors.clear();
        Robolectric.setupContentProvider(TrackedStore.class, "sms");
        setDefault(MESSAGING);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
    }

    /** The system's answer to ACTION_CHANGE_DEFAULT. */
    static void setDefault(String pkg) {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
    }

    /** The SMS store, keeping each cursor it hands out so that a test can see which are left open. */
    static final List<Cursor> cursors = new ArrayList<>();

    /**
     * Only query is overridden; inserts and deletes go straight to SmsStoreProvider.
     */
    public static class TrackedStore extends SmsStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    static int openCursors() {
        int open = 0;
        for (Cursor cursor : cursors) if (!cursor.isClosed()) open++;
        return open;
    }

    void sms(String address, String body, int daysOld) {
        ContentValues values = new ContentValues();
        values.put("thread_id", 1);
        values.put("address", address);
        values.put("body", body);
        // The day count is multiplied as a long. For 40 days the offset is 3,456,000,000 ms, which
        // would overflow an int.
        values.put("date", System.currentTimeMillis() - daysOld * 86400000L);
        app.getContentResolver().insert(SMS, values);
    }

    /** The bodies still in the SMS store, in insertion order. */
    List<String> bodies() {
        List<String> bodies = new ArrayList<>();
        // Sorting by _id gives insertion order. This cursor is also recorded in cursors, which is
        // why tests clear the list just before a scan.
        Cursor cursor = app.getContentResolver().query(SMS, new String[]{"body"}, null, null, "_id");
        while (cursor.moveToNext()) bodies.add(cursor.getString(0));
        cursor.close();
        return bodies;
    }

    static void idle(long millis) {
        // Advances Robolectric's main looper by the given time, running the posted and delayed
        // tasks that fall due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity started last, consumed. */
    Intent started() {
        // Each call removes the intent it returns, so one intent is never read twice.
        return shadowOf(app).getNextStartedActivity();
    }

    void assertAsksDefault(String pkg) {
        Intent intent = started();
        // The default-change request carries the wanted package in the extra named package.
        assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", intent.getAction());
        assertEquals(pkg, intent.getStringExtra("package"));
    }

    /** Opens MainActivity while another app is default, accepts CleanSMS as default and CONTINUEs. */
    ActivityController<SpamActivity> openCleaner() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        setDefault(CLEANSMS);
        // Resuming after setDefault relabels the button CONTINUE, and its click starts
        // SpamActivity.
        main.pause().resume();
        main.get().findViewById(R.id.button).performClick();
        return Robolectric.buildActivity(SpamActivity.class, started()).setup();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the dialog's age list and presses one of its buttons. */
    static void answer(AlertDialog dialog, int item, int button) {
        ListView ages = dialog.getListView();
        // The row index is passed as both position and id so the dialog records the chosen age
        // before the button is pressed; idle(10) then lets the button's handler run.
        ages.performItemClick(ages.getChildAt(item), item, item);
        dialog.getButton(button).performClick();
        idle(10);
    }

    /** Waits for EraseSMSJava's progress dialog to go, which it does in onPostExecute. */
    static void awaitErase() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 200 times. It sleeps 50 ms so the background work can end and idles 50 ms so
        // onPostExecute runs on the main looper, about ten seconds in all before the assert fails.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertFalse(progress.isShowing());
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Dialog buttons as the tests use them: positive deletes, neutral opens the review and
     * negative cancels.
     */
    static final int PROCEED = DialogInterface.BUTTON_POSITIVE;
    static final int REVIEW = DialogInterface.BUTTON_NEUTRAL;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
