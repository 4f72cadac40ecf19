/*
 * Tests MainActivity under Robolectric. It covers the default-app label and message counts that
 * appear once the looper has run for a second, and the READ_SMS request and its answers. It also
 * covers the START/CONTINUE button, which first asks to become default and then opens
 * SpamActivity, and the request to restore the previous default on back and on quit. The contact,
 * share and help actions are checked last. pause().resume() stands for returning from the system's
 * default-app prompt after setDefault has changed its answer.
 */
package com.torlevo.cleansms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends SmsTestBase {

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsDefaultAppAndCountsAfterOneSecond() {
        sms("AD-SHOPX", "sale", 1);
        sms("AD-SHOPX", "sale again", 40);
        sms("+14155550123", "hello", 3);
        new SQLiteTablesJava(app).insertItem("AD-SHOPX", "Y");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());

        idle(1000);
        // textView4 counts every stored message (3). textView5 counts those from saved spam
        // senders at any age (2). textView8 labels MESSAGING, the default set in setUpPhone.
        assertEquals("Messaging", text(main, R.id.textView8));
        assertEquals("3 SMS", text(main, R.id.textView4));
        assertEquals("2 SMS", text(main, R.id.textView5));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void defaultAppLabelNamesHangoutsAndShowsOtherPackagesAsThey() {
        // One known package is shown under a display name, while an unknown package is shown as
        // its package name. pause().resume() makes the activity read the default again.
        setDefault("com.google.android.talk");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertEquals("Hangouts", text(main.get(), R.id.textView8));

        setDefault("org.example.sms");
        main.pause().resume();
        idle(1000);
        assertEquals("org.example.sms", text(main.get(), R.id.textView8));
    }

    @Test
    public void withNoDefaultSmsAppTheLabelIsNaAndStartAsksToBecomeIt() {
        // A null default package is labelled NA.
        setDefault(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        assertEquals("NA", text(main, R.id.textView8));
        main.findViewById(R.id.button).performClick();
        assertAsksDefault(CLEANSMS);
    }

    @Test
    public void readSmsIsAskedForAndAGrantRefreshes() {
        // READ_SMS is denied before start, so creation requests it, and the total count stays
        // empty after the delay.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        sms("+14155550123", "hello", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        idle(1000);
        assertEquals("", text(main, R.id.textView4));

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // A grant passed with request code 1 toasts and reloads, so another second later the
        // single message is counted.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals("1 SMS", text(main, R.id.textView4));
    }

    @Test
    public void aDenialToastsAndAfterARationaleRelaunchesWithExit() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] readSms = {Manifest.permission.READ_SMS};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a rationale a denial only toasts. A second activity, built after
        // shouldShowRequestPermissionRationale is made to return true, restarts MainActivity with
        // EXIT set on the same denial.
        main.onRequestPermissionsResult(1, readSms, denied);
        assertEquals("CleanSMS needs SMS Access!", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents started during setup, so started() returns the relaunch.
        shadowOf(app).clearNextStartedActivities();
        main.onRequestPermissionsResult(1, readSms, denied);
        Intent relaunch = started();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("EXIT", false));
    }

    @Test
    public void startAsksToBecomeDefaultThenContinueOpensTheCleaner() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = (Button) main.get().findViewById(R.id.button);
        assertEquals("START", button.getText().toString());
        button.performClick();
        // START with MESSAGING default asks for CLEANSMS. Once setDefault reports CLEANSMS,
        // resuming relabels the button CONTINUE, and a click starts SpamActivity.
        assertAsksDefault(CLEANSMS);

        setDefault(CLEANSMS);
        main.pause().resume();
        assertEquals("CONTINUE", button.getText().toString());
        button.performClick();
        assertEquals(SpamActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backWhileDefaultAsksToRestoreThePreviousDefault() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Back while CleanSMS is default asks for MESSAGING and keeps the activity open; once
        // MESSAGING is default again, back finishes.
        setDefault(CLEANSMS);
        main.get().onBackPressed();
        assertAsksDefault(MESSAGING);
        assertFalse(main.get().isFinishing());

        setDefault(MESSAGING);
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void quitWhileDefaultAsksToRestoreThePreviousDefault() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        setDefault(CLEANSMS);
        main.pause().resume();
        // Quit with CleanSMS default relaunches MainActivity with EXIT, and building that relaunch
        // is what asks for MESSAGING.
        shadowOf(main.get()).clickMenuItem(R.id.action_quit);
        Intent relaunch = started();
        assertTrue(relaunch.getBooleanExtra("EXIT", false));

        Robolectric.buildActivity(MainActivity.class, relaunch).setup();
        assertAsksDefault(MESSAGING);
    }

    @Test
    public void contactSnackbarOpensMail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fab shows a snackbar; idle lets it appear before its text and action views are
        // looked up by the design library's ids. Its action starts ACTION_SENDTO to the address it
        // shows.
        main.findViewById(R.id.fab).performClick();
        idle(100);
        TextView snackbar = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("E-Mail: contact@mailhost.example", snackbar.getText().toString());

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@mailhost.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void shareSendsTheShareText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // shareText is read straight from the activity, so the test depends on it staying visible
        // to this package.
        assertEquals(main.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsTheHelpText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_help);
        // The help screen's content view holds a container whose first child must show the
        // help_text string.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started()).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
