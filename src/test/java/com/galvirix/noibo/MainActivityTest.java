/*
 * Calls the QuiriWifi plugin methods through the helpers in Start under Robolectric and checks
 * that the JavaScript reply contains an expected JSON fragment. Before each call the tests set the
 * shadow Wi-Fi connection, the secure settings and the build fields.
 */
package com.galvirix.noibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each call launches a new activity, so Wi-Fi or settings state must be set first. A failed
     * check prints the whole reply as its message.
     */
    private static void assertReply(String part, String method, boolean allow) {
        String reply = Start.call(Start.launch(), method, allow);
        assertTrue(reply, reply.contains(part));
    }

    private static void connect(boolean on, String bssid, String ssid) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(ssid);
        // From here on, WifiManager returns this shadow info as the connection.
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(on);
    }

    @Test
    public void thongTinDeniedRejects() {
        // With allow false, the requested permission stays denied, so the reply must carry this
        // code.
        assertReply("Quyền).\",\"code\":\"KHONG_QUYEN_VI_TRI\"", "thongTin", false);
    }

    @Test
    public void thongTinAllowedReadsTheWifiOrTellsWhyNot() {
        // The expected reply shows the BSSID upper-cased and the SSID with its quotes removed,
        // e.g. "0a:1b…" becomes "0A:1B…" and "\"Office\"" becomes "Office".
        connect(true, "0a:1b:2c:3d:4e:5f", "\"Office\"");
        assertReply("{\"bssid\":\"0A:1B:2C:3D:4E:5F\",\"ssid\":\"Office\"}", "thongTin", true);
        connect(false, "02:00:00:00:00:00", "\"Office\"");
        // The fragment ends before any ssid field, so the SSID in this reply is not checked.
        assertReply("{\"bssid\":null,\"loi\":\"chua_bat_wifi\"", "thongTin", true);
        connect(true, null, "<unknown ssid>");
        // A null BSSID together with "<unknown ssid>" must give null for both fields plus this loi
        // value.
        assertReply("{\"bssid\":null,\"loi\":\"khong_doc_duoc\",\"ssid\":null}", "thongTin", true);
    }

    @Test
    public void maMayGivesTheDeviceCodeAndName() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        // The expected ma is "and-" plus the ANDROID_ID "9f3c", and ten joins manufacturer and
        // model with a space.
        assertReply("{\"ma\":\"and-9f3c\",\"ten\":\"Acme X1\"}", "maMay", true);
    }
}
