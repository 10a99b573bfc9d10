/*
 * Starts MainActivity with Robolectric and posts a Capacitor bridge message naming one QuiriWifi
 * method. It answers any permission request the call raises, then returns the last JavaScript the
 * WebView ran. The start test reads method names from the "start" property and prints each reply.
 * It refuses permissions when "deny" is set.
 */
package com.galvirix.noibo;

import static org.robolectric.Shadows.shadowOf;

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

/** The start (README): its name keeps it out of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        BridgeActivity activity = launch();
        // If "start" is unset, getProperty returns null and split throws. All the names run on one
        // activity, so a permission granted earlier stays granted.
        for (String method : System.getProperty("start").split(" ")) {
            System.out.println(call(activity, method, System.getProperty("deny") == null));
        }
    }

    static BridgeActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String call(BridgeActivity activity, String method, boolean allow) {
        WebView webView = activity.getBridge().getWebView();
        // A new request is found by comparing this object with the one after the call, by
        // reference.
        PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{\"callbackId\":\"1\",\"pluginId\":\"QuiriWifi\",\"methodName\":\"" + method + "\",\"options\":{}}");
        // Runs the plugin's queued work, so any permission request is recorded before it is read.
        idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != before) {
            String[] asked = request.requestedPermissions;
            // Without the grant, checkSelfPermission reports denied. Those results reach
            // onRequestPermissionsResult as the user's answer.
            if (allow) shadowOf(activity.getApplication()).grantPermissions(asked);
            activity.onRequestPermissionsResult(request.requestCode, asked,
                    Arrays.stream(asked).mapToInt(activity::checkSelfPermission).toArray());
            // Lets the plugin finish after the permission result and send its reply.
            idle();
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static void idle() {
        // Idles every looper, then the main one, so work passed between threads completes.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        ShadowLooper.idleMainLooper();
    }
}
