/*
 * Gives the web layer two calls: one reports the connected WiFi network's BSSID and SSID, the
 * other a device ID and a manufacturer-and-model label. The WiFi call first checks the location
 * permission alias, and if it is not granted it prompts and resumes in the permission callback,
 * which either reads WiFi or rejects. Reading WiFi resolves even when nothing can be read, using
 * null fields and an error code.
 */
package com.galvirix.noibo;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(
    name = "QuiriWifi",
    permissions = {
        @Permission(
            alias = "viTri",
            strings = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            }
        )
    }
)
public class QuiriWifiPlugin extends Plugin {

    @PluginMethod
    public void thongTin(PluginCall call) {
        if (getPermissionState("viTri") != PermissionState.GRANTED) {
            // The string names the permission callback method below, and the same call is handed
            // over so it can still be answered after the prompt.
            requestPermissionForAlias("viTri", call, "sauKhiXinQuyen");
            return;
        }
        docWifi(call);
    }

    @PermissionCallback
    private void sauKhiXinQuyen(PluginCall call) {
        if (getPermissionState("viTri") == PermissionState.GRANTED) {
            docWifi(call);
            return;
        }
        // A fixed error code lets the web side tell a declined permission apart from other
        // failures.
        call.reject(
            "Cần cho phép Vị trí để đọc WiFi chấm công (Cài đặt › Ứng dụng › Orvane › Quyền).",
            "KHONG_QUYEN_VI_TRI"
        );
    }

    private void docWifi(PluginCall call) {
        JSObject kq = new JSObject();
        WifiManager wm = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Each lookup is null-guarded, so a missing service or connection gives null fields
        // instead of an exception.
        WifiInfo info = (wm != null) ? wm.getConnectionInfo() : null;
        String bssid = (info != null) ? info.getBSSID() : null;
        String ssid = (info != null) ? info.getSSID() : null;
        // Android wraps a readable SSID in double quotes, so "Office" becomes Office here.
        if (ssid != null) ssid = ssid.replace("\"", "");
        if ("<unknown ssid>".equals(ssid)) ssid = null;
        // 02:00:00:00:00:00 is the placeholder returned when the BSSID cannot be read
        if (bssid != null && !"02:00:00:00:00:00".equals(bssid)) {
            kq.put("bssid", bssid.toUpperCase());
        } else {
            kq.put("bssid", JSObject.NULL);
            // The error code separates WiFi being switched off from every other unreadable case,
            // including a null manager.
            kq.put("loi", (wm != null && !wm.isWifiEnabled()) ? "chua_bat_wifi" : "khong_doc_duoc");
        }
        kq.put("ssid", (ssid != null) ? ssid : JSObject.NULL);
        call.resolve(kq);
    }

    @PluginMethod
    public void maMay(PluginCall call) {
        JSObject kq = new JSObject();
        String aid = Settings.Secure.getString(
            getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The and- prefix is prepended to whatever the ANDROID_ID lookup returns.
        kq.put("ma", "and-" + aid);
        kq.put("ten", Build.MANUFACTURER + " " + Build.MODEL);
        call.resolve(kq);
    }
}
