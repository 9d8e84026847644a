/*
* Stand-in for the Mahagram AEPS SDK's dashboard (org.egram.aepslib), which no registry serves and
* which needs a fingerprint device and a bank service. It is a plain screen so that
* EMoneyLoginActivity compiles and can start it; it does nothing else.
* */
package org.egram.aepslib;

import android.app.Activity;

public class DashboardActivity extends Activity {
}
