/*
 * Runs EraseSMSJava's doInBackground for each pair of check tag and option tag. It compares the
 * bodies left in a refilled store with BODIES minus the ones expected to go. The seven seeded
 * messages differ in sender case, sender prefix and age, so each selection has messages both
 * inside and outside it.
 */
package com.torlevo.cleansms;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Each tag's selection against messages that must go and messages that must stay. */
public class EraseSMSJavaTest extends SmsTestBase {
    /**
     * Listed in the order fill inserts them, which is the order bodies() returns, so kept keeps
     * the same order.
     */
    static final String[] BODIES = {"ad new", "ad old", "BANK balance", "OTP 1234", "hello", "mixed case", "upper case"};

    void fill() {
        // expectDeleted runs several times per test, so the store is emptied first and every call
        // starts from the same seven messages.
        app.getContentResolver().delete(SMS, null, null);
        sms("AD-SHOPX", "ad new", 2);
        sms("AD-SHOPX", "ad old", 40);
        sms("VK-BNK", "BANK balance", 10);
        sms("VK-OTP", "OTP 1234", 35);
        sms("+14155550123", "hello", 8);
        sms("Abc", "mixed case", 1);
        sms("ABC", "upper case", 20);
    }

    void expectDeleted(String checkTag, String optTag, String... deleted) {
        fill();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calling doInBackground directly runs the deletion synchronously on the test thread, with
        // a bare Activity as the context.
        new EraseSMSJava(activity, checkTag, optTag).doInBackground();
        List<String> kept = new ArrayList<>(Arrays.asList(BODIES));
        kept.removeAll(Arrays.asList(deleted));
        // The message names both tags, so a failure shows which pair selected wrongly.
        assertEquals(checkTag + " " + optTag, kept, bodies());
    }

    @Test
    public void searchOptionsMatchTheSenderExactlyOrInPartOrTheBody() {
        // With "abc", Option1 must take ABC's message and keep Abc's. A suffix of 7 or 30 keeps
        // only messages older than that many days, so ABC's 20-day text survives Option130.
        // Option2 matches part of the sender and Option3 the body.
        expectDeleted("Option1", "abc", "upper case");
        expectDeleted("Option17", "abc", "upper case");
        expectDeleted("Option130", "abc");
        expectDeleted("Option2", "SHOP", "ad new", "ad old");
        expectDeleted("Option27", "SHOP", "ad old");
        expectDeleted("Option230", "SHOP", "ad old");
        expectDeleted("Option3", "case", "mixed case", "upper case");
        expectDeleted("Option37", "case", "upper case");
        expectDeleted("Option330", "case");
    }

    @Test
    public void categoriesMatchSpamSendersOtpAdSendersAndBankTexts() {
        // VK-BNK and ABC are saved as spam senders, so CLEANSPAM takes their messages; DUMMY
        // applies no age limit in any of these cases.
        new SQLiteTablesJava(app).insertItem("VK-BNK", "Y");
        new SQLiteTablesJava(app).insertItem("ABC", "Y");
        expectDeleted("CLEANSPAM", "DUMMY", "BANK balance", "upper case");
        expectDeleted("CLEANOTP", "DUMMY", "OTP 1234");
        expectDeleted("CLEANADS", "DUMMY", "ad new", "ad old");
        expectDeleted("CLEANBANK", "DUMMY", "BANK balance");
    }

    @Test
    public void ageFiltersDeleteOnlyOlderMessages() {
        // Only AD-SHOPX is a spam sender here. 7Days deletes the messages 8 or more days old, and
        // 30Days only the 35- and 40-day ones, so the 20-day message is kept.
        new SQLiteTablesJava(app).insertItem("AD-SHOPX", "Y");
        expectDeleted("ERASEALL", "DUMMY", BODIES);
        expectDeleted("ERASEALL", "7Days", "ad old", "BANK balance", "OTP 1234", "hello", "upper case");
        expectDeleted("ERASEALL", "30Days", "ad old", "OTP 1234");
        expectDeleted("CLEANSPAM", "7Days", "ad old");
        expectDeleted("CLEANOTP", "30Days", "OTP 1234");
        expectDeleted("CLEANADS", "7Days", "ad old");
        // BANK balance is only 10 days old, so no message passes both filters.
        expectDeleted("CLEANBANK", "30Days");
    }
}
