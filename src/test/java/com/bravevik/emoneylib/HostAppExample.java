/*
 * Test helpers plus one runnable test. startServer, loginIntent, install, start, await and dialog
 * set up the stub server and drive Robolectric's main looper, and the tests share them. run builds
 * the login intent from system properties, hands it to play and prints the final result. play
 * walks the screens recursively: this library's screens run and their results go back to the
 * parent, and other programs' screens are answered by reply. A dialog or a start without a result
 * ends the walk with null. ApiClient's static urls are the state shared with the code under test.
 */
package com.bravevik.emoneylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravevik.emoneylib.Network.ApiClient;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import sdkserver.SdkDetailsServer;

import static org.robolectric.Shadows.shadowOf;

/*
* @Purpose The host app's part, run under Robolectric:
*   mvn -q test -Dtest=HostAppExample -DSERVICE_TYPE=22 -DUSER_ID=.. -DPIN=.. -DOUTLET_ID=..
*       [-DPARTNER_ID=.. -DSDK_TYPE=..] [-Doutlets=FILE] [-Dreply=FILE] [-Dinstalled=org.egram.microatm]
*   Starts the stub SDK-details server, points ApiClient at it and starts EMoneyLoginActivity for a
*   result, playing Android's part: this library's screens run and are left with back, another
*   program's screen answers with the reply file (RESULT=<code>, then KEY=value lines) or is
*   cancelled without one.
* */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    //starts the stub server on the data file and points ApiClient at it
    static HttpServer startServer(String outletsFile) throws IOException {
        HttpServer server = SdkDetailsServer.start(outletsFile);
        // The stub binds to a free port, so the urls are rebuilt from the bound address each time.
        // Both end in '/', as Retrofit requires, and match the server's /rp/ and /tp/ contexts.
        String base = "http://localhost:" + server.getAddress().getPort();
        ApiClient.BASE_URL_RP = base + "/rp/";
        ApiClient.BASE_URL_TP = base + "/tp/";
        return server;
    }

    static Intent loginIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), EMoneyLoginActivity.class);
    }

    //marks the MicroATM app installed in the package manager
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    //starts the activity; a login runs the main looper until it finishes, opens a screen or shows a dialog
    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit. setup()
        // runs the activity through create and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Only the login is awaited, since only it waits on a network reply.
        return activity instanceof EMoneyLoginActivity ? await(activity) : activity;
    }

    static Activity await(Activity activity) throws InterruptedException {
        // The reply is posted to the main looper through ApiClient's callbackExecutor. So the loop
        // idles that looper and sleeps 10 ms until one of the three end states shows, and fails
        // after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        // peek leaves the start recorded, so callers can still take it with
        // getNextStartedActivityForResult.
        while (!activity.isFinishing() && shadowOf(activity).peekNextStartedActivityForResult() == null && dialog() == null) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    //the latest alert dialog showing, the loader aside
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed alert counts as none.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void run() throws Exception {
        HttpServer server = startServer(System.getProperty("outlets", "stubs/outlets.json"));
        if (System.getProperty("installed") != null) install(System.getProperty("installed"));
        Intent intent = loginIntent();
        for (String key : new String[]{"SERVICE_TYPE", "USER_ID", "OUTLET_ID", "PARTNER_ID", "SDK_TYPE"}) {
            // Integer.parseInt makes a non-numeric property fail the run. PIN is the only value
            // kept as a string.
            if (System.getProperty(key) != null) intent.putExtra(key, Integer.parseInt(System.getProperty(key)));
        }
        if (System.getProperty("PIN") != null) intent.putExtra("PIN", System.getProperty("PIN"));
        Activity login = play(intent);
        // null means the login is still open behind a dialog or an outside page, so there is no
        // result to print.
        if (login != null) {
            System.out.println("host's result: " + shadowOf(login).getResultCode() + " " + extras(shadowOf(login).getResultIntent()));
        } else {
            System.out.println("host's result: none, EMoneyLoginActivity is still open");
        }
        server.stop(0);
    }

    //runs a screen of this library to its end and returns it, or null when it stays open
    private static Activity play(Intent intent) throws Exception {
        Activity activity = start(intent);
        //back from a screen that is not its task's root finishes it, RESULT_CANCELED
        if (!(activity instanceof EMoneyLoginActivity)) activity.finish();
        // Each pass handles one step of the login. A dialog ends the walk, otherwise the started
        // screen is answered and the looper runs until the next step.
        while (!activity.isFinishing()) {
            AlertDialog dialog = dialog();
            if (dialog != null) {
                System.out.println("dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                        + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                return null;
            }
            // The await in start guarantees something was started here, since the login is neither
            // finishing nor showing a dialog.
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            System.out.println("screen opened: " + (next.intent.getComponent() != null ? next.intent.getComponent().getClassName() : next.intent.getData())
                    + " " + extras(next.intent));
            // Screens in this package run recursively, including a nested EMoneyLoginActivity for
            // sdk type 3. Their result code and intent are then delivered to the parent.
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().startsWith("com.bravevik.emoneylib.")) {
                Activity child = play(next.intent);
                // A child left open leaves the parent open as well.
                if (child == null) return null;
                shadowOf(activity).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            } else if (next.requestCode >= 0) {
                reply(activity, next.intent);
            } else {
                return null;
            }
            // Waits for the login's reaction to the delivered result before the next pass.
            await(activity);
        }
        return activity;
    }

    //another program's screen answers with the reply file, or is cancelled
    private static void reply(Activity activity, Intent started) throws IOException {
        // Without a reply file, the other program is treated as left with back: RESULT_CANCELED,
        // null data.
        if (System.getProperty("reply") == null) {
            shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
            return;
        }
        // Example: "RESULT=-1" then "respcode=00" gives result code -1 (RESULT_OK) and one String
        // extra. The first seven characters of line one are dropped and the rest must be an
        // integer. Lines without '=' are skipped, and a value may itself contain '='.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("reply")));
        Intent data = new Intent();
        for (String line : lines.subList(1, lines.size())) {
            if (line.contains("=")) data.putExtra(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        shadowOf(activity).receiveResult(started, Integer.parseInt(lines.get(0).substring("RESULT=".length())), data);
    }

    private static String extras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        StringBuilder text = new StringBuilder("{");
        if (extras != null) {
            // Each value is written as JSON with Gson, so strings appear quoted and an SdkDetail
            // shows its fields. A null or empty bundle prints "{ }".
            for (String key : extras.keySet()) text.append(' ').append(key).append('=').append(new Gson().toJson(extras.get(key)));
        }
        return text.append(" }").toString();
    }
}
