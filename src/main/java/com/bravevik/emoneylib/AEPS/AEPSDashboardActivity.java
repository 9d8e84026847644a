/*
 * Fills the shared activity_sdk layout and sets serviceText to the aeps_screen string formatted
 * with the OUTLET_ID extra (0 when absent), e.g. "AEPS\nOutlet 1001" for outlet 1001.
 * setContentView must come first, or findViewById finds no view.
 */
package com.bravevik.emoneylib.AEPS;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevik.emoneylib.R;

/*
* @Purpose The library's own AEPS screen (sdk type 1). Shows the service and the outlet it was
*           started with. Back returns RESULT_CANCELED.
* */
public class AEPSDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        ((TextView) findViewById(R.id.serviceText)).setText(getString(R.string.aeps_screen,getIntent().getIntExtra("OUTLET_ID",0)));
    }
}
