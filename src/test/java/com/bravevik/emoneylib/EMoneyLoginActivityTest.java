/*
 * Robolectric tests that start EMoneyLoginActivity the way a host app would, against the stub
 * SDK-details server loaded from stubs/outlets.json. Each test builds a login intent, and
 * HostAppExample.start runs the main looper until the login finishes, opens a screen or shows a
 * dialog. The test then checks the result code and extras, or the screen started for a result. It
 * answers that screen with receiveResult to see how the login maps the answer. Service 22 leads to
 * AEPS screens and 44 to MicroATM ones, and each outlet number selects one case in the stub data.
 */
package com.bravevik.emoneylib;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravevik.emoneylib.AEPS.AEPSDashboardActivity;
import com.bravevik.emoneylib.MicroATM.MicroAtmActivity;
import com.bravevik.emoneylib.Network.ApiClient;
import com.bravevik.emoneylib.Object.SDKDetailsResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.bravevik.emoneylib.HostAppExample.await;
import static com.bravevik.emoneylib.HostAppExample.dialog;
import static com.bravevik.emoneylib.HostAppExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

//each job of EMoneyLoginActivity as a host app starts it, against the stub SDK-details server
@RunWith(RobolectricTestRunner.class)
public class EMoneyLoginActivityTest {

    /**
     * A new server per test, on a new port. startServer points ApiClient's static urls at it each
     * time.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HostAppExample.startServer("stubs/outlets.json");
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * A complete, valid request. Tests remove or overwrite one extra to reach a single check.
     */
    private static Intent login(int serviceType, int outletID) {
        return HostAppExample.loginIntent().putExtra("SERVICE_TYPE", serviceType).putExtra("USER_ID", 1)
                .putExtra("PIN", "1234").putExtra("OUTLET_ID", outletID);
    }

    //the login ended with this result code and error text
    private static Intent assertResult(Activity login, int code, String errorMsg) {
        // Returns the result intent so callers can check more extras, such as MESSAGE or
        // TRANS_STATUS.
        assertTrue(login.isFinishing());
        assertEquals(code, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(errorMsg, result.getStringExtra("ERROR_MSG"));
        return result;
    }

    //the login opened this screen, for a result
    private static IntentForResult opened(Activity login, String className) {
        // This pops the recorded start, so the next call sees the one after it. The returned
        // intent is what receiveResult needs to answer the request.
        IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(className, next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void missingInputEndsWith201() throws Exception {
        Intent noUser = login(22, 1001);
        noUser.removeExtra("USER_ID");
        Intent noOutlet = login(22, 1001);
        noOutlet.removeExtra("OUTLET_ID");
        // The read defaults to true, so this passes only if the login put false explicitly.
        assertFalse(assertResult(start(HostAppExample.loginIntent()), 201, "You have not selected any service type").getBooleanExtra("TRANS_STATUS", true));
        assertResult(start(noUser), 201, "User Id is wrong");
        // An empty PIN is rejected just like a missing one.
        assertResult(start(login(22, 1001).putExtra("PIN", "")), 201, "Pin is wrong");
        assertResult(start(noOutlet), 201, "Outlet Id is wrong");
    }

    @Test
    public void sdkDetailsFailuresEndTheLogin() throws Exception {
        // The stub answers statuscode 0 with "Wrong PIN" for outlet 1002 with this PIN. The login
        // ends with 205 and puts the server's msg in both MESSAGE and ERROR_MSG.
        assertEquals("Wrong PIN", assertResult(start(login(22, 1002).putExtra("PIN", "9999")), 205, "Wrong PIN").getStringExtra("MESSAGE"));
        // The same outlet gives a different 202 message for each service, because the stub looks
        // up the data by serviceID.
        assertResult(start(login(22, 1008)), 202, "SDK Type Error");
        assertResult(start(login(44, 1008)), 202, "Api Response Error");
        // The first call goes to TP, as the 404 below shows. The stub sends 404 for any path under
        // /tp/ other than /tp/SDKDetails, and the login returns that HTTP status as the result
        // code.
        String base = ApiClient.BASE_URL_TP;
        ApiClient.BASE_URL_TP = base + "none/";
        assertResult(start(login(22, 1001)), 404, "Not Found");
        // A port next to the server's that is expected to have no listener. The connection fails
        // and the login ends with 203 "Network Error".
        ApiClient.BASE_URL_TP = "http://localhost:" + (server.getAddress().getPort() + 1) + "/tp/";
        Activity offline = start(login(22, 1001));
        assertEquals(203, shadowOf(offline).getResultCode());
        assertEquals("Network Error", shadowOf(offline).getResultIntent().getStringExtra("MESSAGE"));
        // ApiClient's urls are static and outlive the test. The next @Before also sets them again.
        ApiClient.BASE_URL_TP = base;
    }

    @Test
    public void sdkType1OpensOwnScreenAndHandsItsResultBack() throws Exception {
        Activity aeps = start(login(22, 1001));
        IntentForResult screen = opened(aeps, AEPSDashboardActivity.class.getName());
        // The login passes SDKType and the SdkDetail, although AEPSDashboardActivity reads only
        // OUTLET_ID.
        assertEquals(1, screen.intent.getIntExtra("SDKType", 0));
        assertTrue(screen.intent.getSerializableExtra("SDKDetails") instanceof SDKDetailsResponse.SdkDetail);
        // Rendering "Outlet 1001" shows that OUTLET_ID was passed on to the screen.
        assertEquals("AEPS\nOutlet 1001", ((TextView) start(screen.intent).findViewById(R.id.serviceText)).getText().toString());
        // A RESULT_OK with data passes straight through: the same code and the screen's extras,
        // such as RRN, reach the host.
        shadowOf(aeps).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("RRN", "77"));
        assertEquals("77", shadowOf(aeps).getResultIntent().getStringExtra("RRN"));
        assertEquals(Activity.RESULT_OK, shadowOf(aeps).getResultCode());

        Activity microAtm = start(login(44, 1001));
        screen = opened(microAtm, MicroAtmActivity.class.getName());
        assertEquals("MicroATM\nOutlet 1001", ((TextView) start(screen.intent).findViewById(R.id.serviceText)).getText().toString());
        // A cancel with no data maps to 210 "You have canceled".
        shadowOf(microAtm).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertResult(microAtm, 210, "You have canceled");

        Activity noData = start(login(44, 1001));
        // RESULT_OK with null data still fails with 210, so OK alone does not mean success.
        shadowOf(noData).receiveResult(opened(noData, MicroAtmActivity.class.getName()).intent, Activity.RESULT_OK, null);
        assertResult(noData, 210, "SDK Data not available");
    }

    @Test
    public void mahagramAepsGetsTheBcAndItsResultIsMapped() throws Exception {
        Activity login = start(login(22, 1002));
        // Outlet 1002 on service 22 opens the Mahagram SDK by class name, with the reply's BC
        // fields copied under the SDK's own extra names.
        IntentForResult sdk = opened(login, "org.egram.aepslib.DashboardActivity");
        assertEquals("BC1002", sdk.intent.getStringExtra("BcId"));
        assertEquals("salt1002", sdk.intent.getStringExtra("saltKey"));
        assertEquals("CP1002", sdk.intent.getStringExtra("cpid"));
        // The SDK reports through TransactionType and a JSON array string in Response, from which
        // the login takes Message, StatusCode and RRN.
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("TransactionType", "CashWithdrawal")
                .putExtra("Response", "[{\"Message\":\"Done\",\"StatusCode\":\"00\",\"RRN\":\"123\"}]"));
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // CashWithdrawal becomes "Cash Withdrawal" with TYPE 2, and StatusCode "00" gives
        // TRANS_STATUS true with RESULT_OK.
        assertEquals("Cash Withdrawal", result.getStringExtra("TRANS_TYPE"));
        assertEquals(2, result.getIntExtra("TYPE", 0));
        assertEquals("123", result.getStringExtra("RRN"));
        assertTrue(result.getBooleanExtra("TRANS_STATUS", false));
    }

    @Test
    public void mahagramAepsFailures() throws Exception {
        Activity failed = start(login(22, 1002));
        // A numeric StatusCode from a cancelled SDK becomes the result code (301), and its Message
        // becomes ERROR_MSG.
        shadowOf(failed).receiveResult(opened(failed, "org.egram.aepslib.DashboardActivity").intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("StatusCode", "301").putExtra("Message", "Device not found"));
        assertResult(failed, 301, "Device not found");

        Activity notNumeric = start(login(22, 1002));
        // A StatusCode that does not parse as a number falls back to 210, with the code and
        // message joined by a space.
        shadowOf(notNumeric).receiveResult(opened(notNumeric, "org.egram.aepslib.DashboardActivity").intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("StatusCode", "E1").putExtra("Message", "Timeout"));
        assertResult(notNumeric, 210, "E1 Timeout");

        Activity badJson = start(login(22, 1002));
        // A Response that is not JSON ends with 212.
        shadowOf(badJson).receiveResult(opened(badJson, "org.egram.aepslib.DashboardActivity").intent, Activity.RESULT_OK,
                new Intent().putExtra("TransactionType", "CashWithdrawal").putExtra("Response", "not json"));
        assertEquals(212, shadowOf(badJson).getResultCode());

        //back to this screen with no result from the sdk
        ActivityController<EMoneyLoginActivity> noResult = Robolectric.buildActivity(EMoneyLoginActivity.class, login(22, 1002)).setup();
        opened(await(noResult.get()), "org.egram.aepslib.DashboardActivity");
        // Pausing, stopping and restarting without delivering a result acts as coming back from
        // the SDK empty-handed, and the login treats that as a cancel.
        noResult.pause().stop().restart().start().resume();
        assertResult(noResult.get(), 210, "You have canceled");

        // Outlets 1006 and 1007 give 202 with the stub's error messages. 1006 on service 44 gives
        // 213 instead.
        assertResult(start(login(22, 1006)), 202, "Some thing went wrong");
        assertResult(start(login(22, 1007)), 202, "SDK details not available");
        assertResult(start(login(44, 1006)), 213, "AEPS is not approved");
    }

    @Test
    public void microAtmAppGetsTheBcAndItsResultIsMapped() throws Exception {
        // Robolectric's package manager has no packages until install adds one, and the login
        // opens the app only when the package is present.
        HostAppExample.install("org.egram.microatm");
        Activity login = start(login(44, 1002));
        IntentForResult app = opened(login, "org.egram.microatm.BluetoothMacSearchActivity");
        assertEquals("BC1002", app.intent.getStringExtra("bcid"));
        // clientrefid is sent as an empty string, not left out.
        assertEquals("", app.intent.getStringExtra("clientrefid"));
        // respcode "00" is success: STATUS_CODE "1", ERROR_CODE 0, and the text "500.5" turned
        // into the double 500.5.
        shadowOf(login).receiveResult(app.intent, Activity.RESULT_OK, new Intent().putExtra("respcode", "00").putExtra("txnamount", "500.5"));
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra("TRANS_STATUS", false));
        assertEquals("1", result.getStringExtra("STATUS_CODE"));
        assertEquals(500.5, result.getDoubleExtra("TRANS_AMOUNT", 0), 0);
        assertEquals(0, result.getIntExtra("ERROR_CODE", -1));
    }

    @Test
    public void microAtmFailuresAndMissingApp() throws Exception {
        HostAppExample.install("org.egram.microatm");
        Activity failed = start(login(44, 1002));
        shadowOf(failed).receiveResult(opened(failed, "org.egram.microatm.BluetoothMacSearchActivity").intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("statuscode", "105").putExtra("message", "Card declined"));
        // A cancel ends with 210. The app's statuscode is kept as STATUS_CODE text and its message
        // as ERROR_MSG.
        assertEquals("105", assertResult(failed, 210, "Card declined").getStringExtra("STATUS_CODE"));

        Activity update = start(login(44, 1002));
        shadowOf(update).receiveResult(opened(update, "org.egram.microatm.BluetoothMacSearchActivity").intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("statuscode", "111"));
        // statuscode 111 does not end the login. It starts a plain view of the app's Play Store
        // page and stays open.
        assertEquals("https://play.google.com/store/apps/details?id=org.egram.microatm", shadowOf(update).getNextStartedActivityForResult().intent.getDataString());
        assertFalse(update.isFinishing());

        // With the package gone, the login shows a "Get Service" alert, starts nothing and stays
        // open.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).removePackage("org.egram.microatm");
        Activity missing = start(login(44, 1002));
        assertEquals("Get Service", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(missing).peekNextStartedActivityForResult());
        assertFalse(missing.isFinishing());
    }

    @Test
    public void sdkType3RelaunchesOnRpAndHandsTheNestedResultBack() throws Exception {
        // sdk type 3 restarts EMoneyLoginActivity itself for a result. It takes outlet 3001 and
        // PIN rp-pass from the reply and sets SDK_TYPE 3.
        Activity login = start(login(22, 1003));
        IntentForResult nested = opened(login, EMoneyLoginActivity.class.getName());
        assertEquals(3001, nested.intent.getIntExtra("OUTLET_ID", 0));
        assertEquals(3, nested.intent.getIntExtra("SDK_TYPE", 0));
        assertEquals("rp-pass", nested.intent.getStringExtra("PIN"));
        //outlet 3001 is served on RP only
        Activity inner = start(nested.intent);
        // Reaching the AEPS screen shows that the nested login asked RP, not TP.
        opened(inner, AEPSDashboardActivity.class.getName());
        // The nested login's result code and ERROR_MSG go unchanged to the host.
        shadowOf(login).receiveResult(nested.intent, 205, new Intent().putExtra("ERROR_MSG", "Wrong PIN"));
        assertResult(login, 205, "Wrong PIN");

        // Outlet 1007 on service 44 gives a third 202 message.
        assertResult(start(login(44, 1007)), 202, "Error in SDK details");
    }
}
