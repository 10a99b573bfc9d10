package com.galvirix.noibo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The start (see README), kept out of the test run by its name. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        BridgeActivity activity = launch();
        for (String method : System.getProperty("start", "").split(" ")) {
            System.out.println(call(activity, method, System.getProperty("deny") == null));
        }
    }

    static BridgeActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Posts what Capacitor's JS sends, answers a permission prompt, returns the reply script. */
    static String call(BridgeActivity activity, String method, boolean allow) {
        WebView webView = activity.getBridge().getWebView();
        PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{\"callbackId\":\"1\",\"pluginId\":\"QuiriWifi\",\"methodName\":\"" + method + "\",\"options\":{}}");
        idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != before) {
            String[] asked = request.requestedPermissions;
            int[] results = new int[asked.length];
            if (allow) shadowOf(activity.getApplication()).grantPermissions(asked);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, asked, results);
            idle();
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
