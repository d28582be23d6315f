/*
 * Robolectric tests of DBTLogger's switch, which init sets from the apptool_log preference or
 * Constant.DEBUGMODE. They also cover CountryCodeUtils' code-to-number lookup and
 * RenameBackTransferUtils' backup suffix.
 */
package com.weltaria.common.utils;

import com.weltaria.common.Constant;
import com.weltaria.common.TestHost;
import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {

    private final UserApp app = TestHost.app();

    @Test
    public void loggerSwitch() {
        DBTLogger.init(app);
        // With logging off, LogD writes nothing and PublicLogD still writes, so the tag holds
        // exactly one entry.
        assertFalse(DBTLogger.isShowLog());
        DBTLogger.LogD("T1", "hidden");
        DBTLogger.PublicLogD("T1", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("T1").size());
        assertEquals("shown", ShadowLog.getLogsForTag("T1").get(0).msg);

        SharedPreferencesUtil.getInstance().setString(app, "apptool_log", "yes");
        DBTLogger.init(app);
        // Only the exact string true turns logging on; yes leaves it off.
        assertFalse(DBTLogger.isShowLog());
        SharedPreferencesUtil.getInstance().setString(app, "apptool_log", "true");
        DBTLogger.init(app);
        assertTrue(DBTLogger.isShowLog());

        SharedPreferencesUtil.getInstance().setString(app, "apptool_log", "");
        Constant.DEBUGMODE = true;
        try {
            DBTLogger.init(app);
            // DEBUGMODE alone is enough, and both statics are reset afterwards so later tests
            // start with logging off.
            assertTrue(DBTLogger.isShowLog());
        } finally {
            Constant.DEBUGMODE = false;
            DBTLogger.setShowLog(false);
        }
    }

    @Test
    public void countryMccAndBackName() {
        assertEquals(103, CountryCodeUtils.getCountryMCC("us"));
        assertEquals(100, CountryCodeUtils.getCountryMCC("cn"));
        // Lookup is case-sensitive on lower-case codes, so an upper-case, unknown or null code
        // gives 999.
        assertEquals(999, CountryCodeUtils.getCountryMCC("US"));
        assertEquals(999, CountryCodeUtils.getCountryMCC(null));
        assertEquals(".bak", RenameBackTransferUtils.getInstance().getBackName(app));
    }
}
