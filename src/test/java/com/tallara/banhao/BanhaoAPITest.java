/*
 * Checks BanhaoAPI's licence features under Robolectric. showBanhao must start FeedBackAct on a
 * URL whose ENCODE_DATA query carries the app's JSON details in encoded form, and showAndDecode
 * opens the page and undoes that encoding so both servers in the first test are checked the same
 * way. The licence text read from assets must come back whole, as a bare code, and wrapped to fit
 * the screen orientation.
 */
package com.tallara.banhao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.tallara.feedback.FeedBackAct;
import com.weltaria.common.AppType;
import com.weltaria.common.Constant;
import com.weltaria.common.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BanhaoAPITest {

    /**
     * The five licence lines the assets must hold, joined by newlines with none after the last.
     */
    private static final String LINES = "出版单位：示例出版社\n批准文号：新出审字[2026]001号\n"
            + "出版物号：ISBN 978-7-0000-0000-1\n著作权人：示例公司\n运营单位：示例运营";

    /** Opens the licence page from a and returns the decrypted ENCODE_DATA of its URL. */
    private static String showAndDecode(Activity a, String base) {
        BanhaoAPI.showBanhao(a);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("onlineUrl");
        // The online and offline URLs are the same, so checking one covers both.
        assertEquals(url, intent.getStringExtra("offlineUrl"));
        assertTrue(url, url.startsWith(base + "/OpsServ/getBanhao.do?ENCODE_DATA=") && url.endsWith("&scVer=4"));
        String data = Uri.parse(url).getQueryParameter("ENCODE_DATA");
        // The payload must not show the JSON key pkg in clear text.
        assertFalse(data, data.contains("pkg"));
        byte[] in = Base64.decode(data, Base64.URL_SAFE);
        // The first four decoded bytes are the key, and each later byte i is XORed with key byte i
        // % 4 and with the low eight bits of i; so out[5] = in[9] ^ in[1] ^ 5.
        byte[] out = new byte[in.length - 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (in[4 + i] ^ in[i % 4] ^ i);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    @Test
    public void showBanhaoOpensEncryptedLicencePageOnBackupServer() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        TestHost.setMeta("UMENG_APPKEY", "umkey");
        TestHost.setMeta("DBT_APPKEY", "dbtkey");
        TestHost.setMeta("UMENG_CHANNEL", "huawei");
        String json = showAndDecode(host.get(), "http://ops.banhao-server.example");
        assertTrue(json, json.contains("\"umengId\":\"umkey\"") && json.contains("\"pkg\":\"com.weltaria.common\"")
                && json.contains("\"chnl\":\"huawei\"") && json.contains("\"appVer\":\"1.0\""));

        // With BackupUrl declared and the SDK app type, the URL must use the backup host, and the
        // JSON must take umengId from DBT_APPKEY and add proxy 1.
        TestHost.setMeta("BackupUrl", "http://127.0.0.1:9");
        Constant.sAppType = AppType.SDK;
        // sAppType is static, so the finally block puts it back even when an assertion fails, and
        // later tests keep the default type.
        try {
            json = showAndDecode(host.get(), "http://127.0.0.1:9");
        } finally {
            Constant.sAppType = AppType.DEFAULT;
        }
        assertTrue(json, json.contains("\"umengId\":\"dbtkey\"") && json.contains("\"proxy\":\"1\""));
        host.pause().stop().destroy();
    }

    @Test
    public void readsLicenceLinesFromAssets() {
        String code = BanhaoAPI.getBanhaoCode();
        // getBanhaoCode keeps only the text after the third line's label, holding a single ISBN.
        assertTrue(code, code.startsWith("ISBN ") && code.endsWith("978-7-0000-0000-1")
                && !code.contains("出版物号") && code.indexOf("ISBN", 1) < 0);
        assertEquals(LINES + "\n", BanhaoAPI.getBanhaoString());

        String[] l = LINES.split("\n");
        ActivityController<Activity> port = Robolectric.buildActivity(Activity.class).setup();
        // Portrait packs two lines per row, so the five lines become rows of two, two and one;
        // landscape packs three per row, giving rows of three and two.
        assertEquals(l[0] + l[1] + "\n" + l[2] + l[3] + "\n" + l[4], BanhaoAPI.getBanhaoInGame(port.get()));
        port.pause().stop().destroy();
        // Only activities built after this call see the landscape qualifier.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<Activity> land = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(l[0] + l[1] + l[2] + "\n" + l[3] + l[4], BanhaoAPI.getBanhaoInGame(land.get()));
        land.pause().stop().destroy();
    }
}
