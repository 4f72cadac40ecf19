/*
 * Checks that SQLiteTablesJava stores each address once. insertItem returns false for a repeat and
 * leaves the stored status as it was. pullItems returns a column's values in insertion order, so
 * addr and stat rows line up.
 */
package com.torlevo.cleansms;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SQLiteTablesJavaTest extends SmsTestBase {

    @Test
    public void aSenderIsSavedOnceAndStatusesFollowTheAddressOrder() {
        SQLiteTablesJava spammers = new SQLiteTablesJava(app);
        assertTrue(spammers.insertItem("AD-SHOPX", "Y"));
        assertTrue(spammers.insertItem("BZ-INFO", "N"));
        assertTrue(spammers.insertItem("VK-BNK", "Y"));
        assertFalse(spammers.insertItem("BZ-INFO", "Y"));

        assertEquals(Arrays.asList("AD-SHOPX", "BZ-INFO", "VK-BNK"), spammers.pullItems("addr"));
        assertEquals(Arrays.asList("Y", "N", "Y"), spammers.pullItems("stat"));
    }
}
