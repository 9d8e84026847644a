/*
 * Acts as the entry screen a host app launches. It reads credentials and a service type from the
 * launching intent, checks them, and asks a remote endpoint through Retrofit for SDK details, then
 * sends the user to the matching payment screen. The response's sdk type picks the route: the
 * library's own activities for type 1, an external AEPS dashboard or an external micro-ATM app for
 * types 2 and 4, or a relaunch of this same activity with credentials from the response for types
 * 3 and 5. The request codes CODE, INTENT_CODE_AEPS and INTENT_CODE_MICRO_ATM tie each launched
 * child to its branch in onActivityResult. That branch turns the child's extras into this
 * activity's own result keys, and the isMahagramAEPSOpen flag links showBCDetail, onActivityResult
 * and onResume.
 */
package com.bravevik.emoneylib;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bravevik.emoneylib.AEPS.AEPSDashboardActivity;
import com.bravevik.emoneylib.MicroATM.MicroAtmActivity;
import com.bravevik.emoneylib.Network.ApiClient;
import com.bravevik.emoneylib.Network.EndPointInterface;
import com.bravevik.emoneylib.Object.BcResponse;
import com.bravevik.emoneylib.Object.SDKDetailsRequest;
import com.bravevik.emoneylib.Object.SDKDetailsResponse;
import com.bravevik.emoneylib.Utils.Utility;

import org.egram.aepslib.DashboardActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* @Purpose 1. Validate the passed user id, pin and outlet id
*           2. Get sdkdetails from the api
*           3. Open the matching sdk activity
* @service = AEPS,MicroATM
* */
public class EMoneyLoginActivity extends AppCompatActivity {

    /**
     * Request fields, filled once in onCreate from the intent extras. A missing extra leaves 0 (or
     * the PIN default), and onCreate treats that value as an error.
     */
    private int intentUserID;
    private String intentPIN;
    private int intentOutletID;
    /**
     * Only 22 (AEPS screens) and 44 (micro-ATM screens) are acted on by the launch branches in
     * SDKDetail, and the relaunch passes one of these two values back in.
     */
    int intentServiceType;
    /**
     * Picks the Retrofit client in SDKDetail: 3 selects getClientRP(), anything else selects
     * getClientTP(). It is also forwarded to the library's own screens as OuterSDKType.
     */
    private int intentSDKType;
    private int intentPartnerID;
    /**
     * Created and shown in onCreate, shown again in SDKDetail, dismissed by both Retrofit
     * callbacks, and dismissed once more in onDestroy.
     */
    private ProgressDialog loader;
    /**
     * Request code shared by the library's own AEPS and micro-ATM activities and by the relaunched
     * copy of this activity. Its onActivityResult branch forwards the child's outcome unchanged.
     */
    private final static int CODE = 2935;
    /**
     * Set to true right after the external AEPS dashboard is launched and cleared at the top of
     * onActivityResult. If it is still true in onResume, this activity reports a cancel.
     */
    private boolean isMahagramAEPSOpen;
    /**
     * Request code for the external AEPS DashboardActivity. Its branch in onActivityResult parses
     * a JSON transaction array.
     */
    private int INTENT_CODE_AEPS = 3092;
    /**
     * Request code for the external micro-ATM app. Its branch in onActivityResult maps that app's
     * lowercase extras to this library's uppercase result keys.
     */
    private int INTENT_CODE_MICRO_ATM = 4932;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras at all, every field keeps its default (0 or null), so the service-type
        // check below fails first and reports code 201.
        if(getIntent().getExtras()!=null){
            intentUserID = getIntent().getExtras().getInt("USER_ID",0);
            // Bundle.getString with a default returns "0" when the key is absent or its value is
            // null. So the PIN check below only rejects an explicitly empty string.
            intentPIN = getIntent().getExtras().getString("PIN","0");
            intentOutletID = getIntent().getExtras().getInt("OUTLET_ID",0);
            intentSDKType = getIntent().getExtras().getInt("SDK_TYPE",0);
            intentPartnerID = getIntent().getExtras().getInt("PARTNER_ID",0);
            intentServiceType = getIntent().getExtras().getInt("SERVICE_TYPE",0);
        }

        // The loader is shown before validation, so it is also up when a check fails; onDestroy
        // dismisses it in that case.
        loader = new ProgressDialog(EMoneyLoginActivity.this);
        loader.setMessage("Loading, Please wait...");
        loader.setCancelable(false);
        loader.show();

        // The checks run in a fixed order and only the first failure is reported, each with code
        // 201. For example, a missing service type and a missing user id together report only
        // "Service Type Error".
        if(intentServiceType==0){
            //service type not found
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Service Type Error","You have not selected any service type",201);
        }else if(intentUserID==0){
            //user id not found
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"User Id Error","User Id is wrong",201);
        }else if(intentPIN==null || intentPIN.isEmpty()){
            //pin not found
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Pin Error","Pin is wrong",201);
        }else if(intentOutletID==0){
            //outlet id not found
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Outlet Id Error","Outlet Id is wrong",201);
        }else {
            // The service id is the service type with "01" appended as text: type 22 gives "2201"
            // and type 44 gives "4401".
            SDKDetail(loader,intentServiceType+"01"); //calling sdkdetail api
        }
    }

    /**
     * Sends the SDK details request asynchronously and routes on the response. The passed loader
     * is dismissed when either callback runs. Each failure ends through Utility.INSTANCE with a
     * result code (202, 204 or 205 here, HTTP and network errors through its own helpers), while
     * success starts a child activity whose result comes back through onActivityResult.
     */
    public void SDKDetail(final ProgressDialog loader, String serviceID){

        try {
            loader.show();

            EndPointInterface endPointInterface;
            // A relaunched instance receives SDK_TYPE from the response. Type 3 therefore switches
            // that nested call to getClientRP(), while type 5 keeps getClientTP().
            if(intentSDKType==3){
                endPointInterface = ApiClient.getClientRP().create(EndPointInterface.class);
            }else {
                endPointInterface = ApiClient.getClientTP().create(EndPointInterface.class);
            }

            // The request carries this instance's user, PIN, outlet and partner values. For a
            // relaunched instance these are the API credentials passed in by its parent.
            SDKDetailsRequest sdkDetailsRequest = new SDKDetailsRequest(intentUserID,intentPIN,intentOutletID,intentPartnerID,serviceID+"");

            Call<SDKDetailsResponse> call = endPointInterface.SDKDetails(sdkDetailsRequest);
            // Retrofit on Android delivers these callbacks on the main thread, so the activity
            // calls inside them (startActivityForResult, dialogs, setResult) run where the
            // framework expects them.
            call.enqueue(new Callback<SDKDetailsResponse>() {
                @Override
                public void onResponse(Call<SDKDetailsResponse> call, Response<SDKDetailsResponse> response) {
                    // The dialog is dismissed before any branch runs, so no route below leaves it
                    // on screen.
                    if (loader.isShowing()) loader.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {

                            // Only statuscode 1 counts as success. Any other value hands the
                            // server's msg back as both message fields with code 205.
                            if (response.body().getStatuscode() == 1) {
                                if(response.body().getData()!=null){

                                    // sdkType decides the route: 1 opens the library's own
                                    // activities; 2 or 4 uses the first BC record; 3 or 5
                                    // relaunches this activity; any other value is reported as
                                    // "SDK Type Error" with 202.
                                    int sdkType = response.body().getData().getSdkType();
                                    if(sdkType == 1){ //sdk type 1 opens the library's own sdk screens
                                        if(response.body().getData().getSdkDetail()!=null) {

                                            // The putExtras(getIntent()) call copies all of this
                                            // activity's incoming extras (USER_ID, PIN and so on)
                                            // into the child intent. Because later puts overwrite
                                            // keys of the same name, OuterSDKType and SDKType set
                                            // after it always win, while an incoming extra named
                                            // SDKDetails would replace the response's value.
                                            if(intentServiceType==44){ //if serviceType is MicroATM
                                                //starts microatm activity
                                                startActivityForResult(new Intent(EMoneyLoginActivity.this, MicroAtmActivity.class)
                                                        .putExtra("SDKDetails",response.body().getData().getSdkDetail())
                                                        .putExtras(getIntent())
                                                        .putExtra("OuterSDKType",intentSDKType)
                                                        .putExtra("SDKType",sdkType), CODE);
                                            }else if(intentServiceType == 22){ //if serviceType is AEPS
                                                //starts aeps activity
                                                startActivityForResult(new Intent(EMoneyLoginActivity.this, AEPSDashboardActivity.class)
                                                        .putExtra("SDKDetails",response.body().getData().getSdkDetail())
                                                        .putExtras(getIntent())
                                                        .putExtra("OuterSDKType",intentSDKType)
                                                        .putExtra("SDKType",sdkType), CODE);
                                            }
                                        }else{
                                            //if SDKDetails is empty
                                            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"SDK details not available",202);
                                        }
                                    }else if(sdkType == 2 || sdkType == 4){ //if user have MAHAGRAM AEPS SDK
                                        // Each null or empty level (SDK detail, BC list, BC list
                                        // size) ends with the same "SDK details not available"
                                        // result and 202, so the BC record used below is known to
                                        // exist.
                                        if(response.body().getData().getSdkDetail()!=null){
                                            if(response.body().getData().getSdkDetail().getBcResponse()!=null){

                                                if(response.body().getData().getSdkDetail().getBcResponse().size()>0){
                                                    // Only the first BC record is examined. Its error
                                                    // code must be exactly 0 before the external screen
                                                    // opens; any other code reports "Some thing went
                                                    // wrong" with 202.
                                                    if(response.body().getData().getSdkDetail().getBcResponse().get(0).getErrorCode() == 0){ //if user bc approved then show activity for aeps
                                                        if(intentServiceType==44){
                                                            //show microatm bc approved detail
                                                            showMicroATMBCDetail(response.body().getData().getSdkDetail().getBcResponse().get(0));
                                                        }else if(intentServiceType == 22){ //if serviceType is AEPS
                                                            //show aeps bc approved detail
                                                            showBCDetail(response.body().getData().getSdkDetail().getBcResponse().get(0));
                                                        }
                                                    }else{
                                                        //bc is not approved
                                                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"Some thing went wrong",202);
                                                    }
                                                }else{
                                                    Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"SDK details not available",202);
                                                }
                                            }else{
                                                //if BC response is empty
                                                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"SDK details not available",202);
                                            }
                                        }else{
                                            //if SDK Detail is empty
                                            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"SDK details not available",202);
                                        }
                                    }else if(sdkType == 3 || sdkType == 5){ //sdk type 3 or 5 relaunches this activity
                                        //with the api outlet credentials

                                        if(response.body().getData().getSdkDetail()!=null){
                                            // Both ids start at 0 and parseError records whether
                                            // either parse failed. Integer.parseInt also throws
                                            // NumberFormatException for a null string, so a
                                            // missing id lands in the same catch.
                                            int apiOutletID = 0;
                                            int apiPartnerID = 0;
                                            boolean parseError = false;
                                            // For example, an ApiOutletID of "12a" fails here,
                                            // reports the exception text with 204, and sets
                                            // parseError, which suppresses the relaunch below.
                                            try {
                                                //try to parse to integer
                                                apiOutletID = Integer.parseInt(response.body().getData().getSdkDetail().getApiOutletID());
                                            }catch (NumberFormatException e){
                                                //can't parse to Integer
                                                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,e.getMessage()+" Outletid should be integer",""+e.getMessage(), 204);
                                                parseError = true;
                                            }
                                            try {
                                                //try to parse to integer
                                                apiPartnerID = Integer.parseInt(response.body().getData().getSdkDetail()
                                                        .getApiPartnerID());
                                            }catch (NumberFormatException e){
                                                //can't parse to Integer
                                                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,e.getMessage()+" Partnerid should be integer",""+e.getMessage(), 204);
                                                parseError = true;
                                            }

                                            // The relaunch uses CODE, so the nested instance's
                                            // result comes back through the CODE branch of
                                            // onActivityResult. There its extras are forwarded
                                            // unchanged with RESULT_OK, and any other result code
                                            // of its own is handed back as it is.
                                            if(!parseError){
                                                // The relaunch sets exactly the extra keys onCreate
                                                // reads, so the nested instance runs the same
                                                // validation and SDKDetail call with the response's
                                                // outlet credentials and SDK_TYPE 3 or 5.
                                                if(intentServiceType==44){
                                                    //relaunch for microatm
                                                    startActivityForResult(new Intent(EMoneyLoginActivity.this, EMoneyLoginActivity.class)
                                                            .putExtra("USER_ID",apiPartnerID)
                                                            .putExtra("OUTLET_ID",apiOutletID)
                                                            .putExtra("PARTNER_ID",apiPartnerID)
                                                            .putExtra("SDK_TYPE",sdkType)
                                                            .putExtra("PIN",response.body().getData().getSdkDetail().getApiOutletPassword())
                                                            .putExtra("SERVICE_TYPE",44), CODE);
                                                }else if(intentServiceType == 22){ //if serviceType is AEPS
                                                    //relaunch for aeps
                                                    startActivityForResult(new Intent(EMoneyLoginActivity.this, EMoneyLoginActivity.class)
                                                            .putExtra("USER_ID",apiPartnerID)
                                                            .putExtra("OUTLET_ID",apiOutletID)
                                                            .putExtra("PARTNER_ID",apiPartnerID)
                                                            .putExtra("SDK_TYPE",sdkType)
                                                            .putExtra("PIN",response.body().getData().getSdkDetail().getApiOutletPassword())
                                                            .putExtra("SERVICE_TYPE",22), CODE);
                                                }
                                            }else{
                                                //outlet id or partner id is not an integer
                                                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Error in SDK details","Error in SDK details",202);
                                            }
                                        }else{
                                            //if SDK detail is empty
                                            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"SDK details not available",202);
                                        }
                                    }else {
                                        //unknown sdk type
                                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"SDK Type Error",202);
                                    }
                                }else{
                                    Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),"Api Response Error",202);
                                }
                            }else {
                                //status code not 1
                                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+response.body().getMsg(),""+response.body().getMsg(),205);
                            }

                        }
                    }else {
                        // Non-2xx HTTP responses go to Utility's handler with the status code and
                        // reason phrase. A 2xx response with a null body takes no branch at all.
                        Utility.INSTANCE.apiErrorHandle(EMoneyLoginActivity.this,response.code(),response.message());
                    }
                }

                @Override
                public void onFailure(Call<SDKDetailsResponse> call, Throwable t) {
                    // Network or conversion failures reach onFailure, and the Throwable is passed
                    // on to Utility's handler.
                    if (loader.isShowing()) loader.dismiss();
                    //api failure error handle using util method
                    Utility.INSTANCE.apiFailureError(EMoneyLoginActivity.this,t);
                }
            });
        }catch (Exception e){
            // Catches only exceptions thrown while building the client, request or call here.
            // Exceptions inside the callbacks surface later on the main thread and are not caught
            // by this block.
            e.printStackTrace();
            //some thing went wrong
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+e.getMessage(),""+e.getMessage(),204);
        }
    }

    /**
     * Launches the external micro-ATM app for an approved BC record, or offers its store page when
     * the app is missing. A non-empty bcid is required. Any exception thrown along the way is
     * reported with code 212, and a blank bcid with 213.
     */
    private void showMicroATMBCDetail(BcResponse bcResponse){
        try {
            String mobileNo = bcResponse.getMobileno();
            String secretkey = bcResponse.getSecretKey();
            String saltKey = bcResponse.getSaltKey();
            String bcId = bcResponse.getBcid();
            String user_id = bcResponse.getUserId();
            // A null or empty cpid becomes "", so the clientrefid extra is never null.
            String cpId = (bcResponse.getCpid()!=null && bcResponse.getCpid().length()>0 ? bcResponse.getCpid() : "");
            String bc_email_id = bcResponse.getEmailId();

            // The bcid decides approval here: null or "" takes the else branch with code 213 even
            // though the BC error code was already 0.
            if(bcId!=null && bcId.length()>0){
                // checking micro-atm apk download or not
                if(isPackageInstalled("org.egram.microatm", getPackageManager())){
                    Intent i = new Intent();
                    // An explicit ComponentName targets one activity inside the other app by
                    // package and class name. No intent filter is involved.
                    i.setComponent(new ComponentName("org.egram.microatm","org.egram.microatm.BluetoothMacSearchActivity"));
                    i.putExtra("saltkey", saltKey);
                    i.putExtra("secretkey",secretkey);
                    i.putExtra("bcid",bcId);
                    i.putExtra("userid",user_id);
                    i.putExtra("bcemailid",bc_email_id);
                    i.putExtra("phone1",mobileNo);
                    i.putExtra("clientrefid",cpId);
                    // vendorid and the four udf fields are sent blank; the result branch reads the
                    // same keys back from the returned data.
                    i.putExtra("vendorid","");
                    i.putExtra("udf1","");
                    i.putExtra("udf2","");
                    i.putExtra("udf3","");
                    i.putExtra("udf4","");
                    // The outcome returns through the INTENT_CODE_MICRO_ATM branch of
                    // onActivityResult.
                    startActivityForResult(i,INTENT_CODE_MICRO_ATM);
                }else{
                    // if apk is not downloaded then dialog will show
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Get Service");
                    builder.setMessage("MicroATM Service not installed. Click OK to download .");
                    // OK opens the app's store listing with ACTION_VIEW. If nothing can handle the
                    // view intent, the exception is only printed and this activity stays open with
                    // no result set.
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        try{
                            Intent openURL = new Intent(Intent.ACTION_VIEW);
                            openURL.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.egram.microatm"));
                            startActivity(openURL);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });
                    // Cancel only closes the dialog. No result is set and this activity stays on
                    // screen behind it.
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
            }else{
                // Same message and code 213 as the AEPS path in showBCDetail.
                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"AEPS is not approved","AEPS is not approved",213);
            }
        }catch (Exception e){
            // Any runtime exception from the getters or the launch is reported with its message
            // and code 212.
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+e.getMessage(),""+e.getMessage(),212);
        }
    }

    /**
     * Returns true only when PackageManager has info for the package; getPackageInfo throws
     * NameNotFoundException otherwise.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the external AEPS DashboardActivity with the BC credentials and marks it as open, so
     * that onResume can tell a result-less return apart from a delivered result.
     */
    private void showBCDetail(BcResponse bcResponse){

        try {
            String mobileNo = bcResponse.getMobileno();
            String secretkey = bcResponse.getSecretKey();
            String saltKey = bcResponse.getSaltKey();
            String bcId = bcResponse.getBcid();
            String user_id = bcResponse.getUserId();
            // As in showMicroATMBCDetail, a null or empty cpid is passed on as "".
            String cpId = (bcResponse.getCpid()!=null && bcResponse.getCpid().length()>0 ? bcResponse.getCpid() : "");
            String bc_email_id = bcResponse.getEmailId();

            if(bcId!=null && bcId.length()>0){
                Intent intent = new Intent(EMoneyLoginActivity.this, DashboardActivity.class);

                intent.putExtra("saltKey",saltKey);
                intent.putExtra("secretKey",secretkey);
                intent.putExtra("BcId",bcId);
                intent.putExtra("UserId",user_id);
                intent.putExtra("bcEmailId",bc_email_id);
                intent.putExtra("Phone1",mobileNo);
                intent.putExtra("cpid",cpId);
                // CLEAR_TOP with SINGLE_TOP reuses an existing DashboardActivity instance in the
                // task and removes activities above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivityForResult(intent,INTENT_CODE_AEPS);
                // The flag is set only after the launch call returns, so an exception from
                // startActivityForResult goes to the catch with 212 and leaves the flag false.
                isMahagramAEPSOpen = true;
            }else{
                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"AEPS is not approved","AEPS is not approved",213);
            }
        }catch (Exception e){
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+e.getMessage(),""+e.getMessage(),212);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //if isMahagramAEPSOpen is true means user tap on home or back button from mahagram sdk
        if(isMahagramAEPSOpen){
            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Canceled","You have canceled",210);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the flag before any branch stops the onResume that follows from also reporting
        // a cancel over the result set below.
        isMahagramAEPSOpen = false;
        if(requestCode == CODE){
            //when sdk activity is called
            if(resultCode == RESULT_OK){
                //RETURN RESULT OK
                if(data!=null){
                    //if resultData is not null
                    Intent intent = new Intent();
                    // Copying only the extras into a fresh Intent returns the child's data without
                    // its action or component.
                    intent.putExtras(data);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    //if resultData is null
                    Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"SDK Data Error","SDK Data not available",210);
                }
            }else if(resultCode == RESULT_CANCELED){
                //user canceled
                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Canceled","You have canceled",210);
            }else{
                //relaunched login ended with its own result code
                setResult(resultCode,data);
                finish();
            }
        }else if (requestCode == INTENT_CODE_AEPS) {
            /*
             *  called when AEPS sdk returns
             *  check if RESULT_OK
             *  calls if transaction success
             */
            if (resultCode == RESULT_OK) {
                //return when aeps successfully done
                if (data != null) {
                    // TransactionType selects the TRANS_TYPE label below, and Response must hold a
                    // JSON array text of transaction objects.
                    String transType = data.getStringExtra("TransactionType");
                    String message = data.getStringExtra("Response");
                    JSONArray array;
                    try {
                        array = new JSONArray(message);

                        // setResult and finish run for every element, and each setResult replaces
                        // the previous one. With several elements, the caller receives the last
                        // element's data.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            // optString returns the given "" fallback for missing keys, so every
                            // extra below is a non-null string.
                            String messages = jsonObject.optString("Message", "");
                            String statusCode = jsonObject.optString("StatusCode", "");
                            String rrn = jsonObject.optString("RRN", "");
                            String custNo = jsonObject.optString("CustNo", "");
                            String bankMessage = jsonObject.optString("bankmessage", "");
                            String stanNo = jsonObject.optString("Stan_no", "");
                            String bcloc = jsonObject.optString("bcloc", "");
                            String uidai_code = jsonObject.optString("UIDAI_Code", "");
                            String bccode = jsonObject.optString("bccode", "");
                            String bcname = jsonObject.optString("bcname", "");

                            // TRANS_STATUS is always true and ERROR_CODE always 0 in this branch,
                            // because the dashboard returned RESULT_OK.
                            Intent dataBack = new Intent();
                            dataBack.putExtra("TRANS_STATUS",true);
                            dataBack.putExtra("MESSAGE",messages);
                            dataBack.putExtra("BANK_MESSAGE",bankMessage);
                            dataBack.putExtra("STAN_NO",stanNo);
                            dataBack.putExtra("ERROR_CODE",0);
                            dataBack.putExtra("STATUS_CODE",statusCode);
                            dataBack.putExtra("ERROR_MSG","");
                            dataBack.putExtra("RRN",rrn);
                            dataBack.putExtra("BC_NAME",bcname);
                            dataBack.putExtra("BC_CODE",bccode);
                            dataBack.putExtra("UIDAL_CODE",uidai_code);
                            dataBack.putExtra("BC_LOC",bcloc);
                            dataBack.putExtra("CUSTOMER_NUM",custNo);

                            // Most labels match by substring, but BalanceInquiry must match
                            // exactly, ignoring case. For example, "CashWithdrawal" maps to "Cash
                            // Withdrawal" with TYPE 2, while "BalanceInquiryX" falls through to
                            // the final else.
                            if (transType.contains("CashWithdraw") || transType.contains("CashWithdrawal")) {
                                dataBack.putExtra("TRANS_TYPE","Cash Withdrawal");
                                dataBack.putExtra("TYPE",2);
                            } else if (transType.equalsIgnoreCase("BalanceInquiry")) {
                                dataBack.putExtra("TRANS_TYPE","Balance Inquiry");
                                dataBack.putExtra("TYPE",4);
                            } else if (transType.contains("MiniStatement")) {
                                dataBack.putExtra("TRANS_TYPE","Mini Statement");
                                dataBack.putExtra("TYPE",7);
                            } else if (transType.contains("CashDeposit")) {
                                dataBack.putExtra("TRANS_TYPE","Cash Deposit");
                                dataBack.putExtra("TYPE",3);
                            } else if (transType.contains("ChangePin")) {
                                dataBack.putExtra("TRANS_TYPE","Change Pin");
                                dataBack.putExtra("TYPE",8);
                            } else if (transType.contains("ResetPin")) {
                                dataBack.putExtra("TRANS_TYPE","Reset Pin");
                                dataBack.putExtra("TYPE",10);
                            }else if (transType.contains("CardActivation")) {
                                dataBack.putExtra("TRANS_TYPE","Card Activation");
                                dataBack.putExtra("TYPE",9);
                            }else{
                                dataBack.putExtra("TRANS_TYPE",transType);
                            }

                            setResult(RESULT_OK,dataBack);
                            finish();
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                        //json parsing exception
                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+e.getMessage(),""+e.getMessage(),212);
                    }
                } else {
                    //get data is null
                    if (data != null) {
                        String statusCode = data.getStringExtra("StatusCode");
                        String message = data.getStringExtra("Message");
                        try {
                            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+message,""+message,Integer.parseInt(statusCode));
                        }catch (NumberFormatException e){
                            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,statusCode+" "+message,statusCode+" "+message,210);
                        }
                    } else {
                        //return when get data is null
                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"SDK Data Error","SDK Data not available",210);
                    }
                }

                /*
                 *  calls if resul not oK
                 *  ex: transaction failed
                 */
            } else {
                // The dashboard's StatusCode doubles as the result code when it parses as an
                // integer. For example, "105" gives code 105, while "E1" and "Fail" give the
                // message "E1 Fail" with 210. Integer.parseInt(null) throws NumberFormatException,
                // so a missing StatusCode takes the 210 route with "null" in the text.
                if (data != null) {
                    String statusCode = data.getStringExtra("StatusCode");
                    String message = data.getStringExtra("Message");

                    try {
                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,""+message,""+message,Integer.parseInt(statusCode));
                    }catch (NumberFormatException e){
                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,statusCode+" "+message,statusCode+" "+message,210);
                    }
                } else {
                    //return when get data is null
                    Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"Canceled","You have canceled",210);
                }
            }
        }else if(requestCode == INTENT_CODE_MICRO_ATM){
            //when microatm app returns
            if(data!=null){
                // A null data intent from the micro-ATM app is reported as "SDK Data Error" with
                // 210, whatever its result code.
                if(resultCode == RESULT_OK){
                    String respCode = data.getStringExtra("respcode");
                    String requestTxn = data.getStringExtra("requesttxn");
                    String refStan = data.getStringExtra("refstan");
                    String txnAmt = data.getStringExtra("txnamount");
                    String MID = data.getStringExtra("mid");
                    String TID = data.getStringExtra("tid");
                    String clientRefID = data.getStringExtra("clientrefid");
                    String vendorID = data.getStringExtra("vendorid");
                    String udf1 = data.getStringExtra("udf1");
                    String udf2 = data.getStringExtra("udf2");
                    String udf3 = data.getStringExtra("udf3");
                    String udf4 = data.getStringExtra("udf4");
                    String dateTime = data.getStringExtra("date");
                    String cardNo = data.getStringExtra("cardno");
                    String invoiceNo = data.getStringExtra("invoicenumber");
                    String rrn = data.getStringExtra("rrn");
                    String bank_message = data.getStringExtra("msg");
                    String microAtmMessage = data.getStringExtra("message");
                    String balAmt = data.getStringExtra("amount");

                    Intent dataBack = new Intent();
                    // Concatenating with "" turns a missing extra into the text "null". For
                    // example, an absent "rrn" yields RRN "null" rather than a null extra.
                    dataBack.putExtra("MESSAGE",""+microAtmMessage);
                    dataBack.putExtra("BANK_MESSAGE",""+bank_message);
                    dataBack.putExtra("CARD_NAME",""+cardNo);
                    // Double.parseDouble throws NullPointerException for null and
                    // NumberFormatException for bad text, which is why both are caught. The
                    // fallback stores the literal 0 as an int extra, whereas a parsed value is
                    // stored as a double.
                    try {
                        double amount = Double.parseDouble(txnAmt);
                        dataBack.putExtra("TRANS_AMOUNT",amount);
                    }catch (NumberFormatException | NullPointerException e){
                        dataBack.putExtra("TRANS_AMOUNT",0);
                    }
                    try {
                        double amount = Double.parseDouble(balAmt);
                        dataBack.putExtra("BALANCE_AMOUNT",amount);
                    }catch (NumberFormatException | NullPointerException e){
                        dataBack.putExtra("BALANCE_AMOUNT",0);
                    }
                    dataBack.putExtra("RRN",""+rrn); //rrn
                    dataBack.putExtra("TRANS_ID",""+TID); //TID
                    dataBack.putExtra("TRANS_TYPE",""+requestTxn); //trans type
                    dataBack.putExtra("STAN_NO",""+refStan); //Stan
                    dataBack.putExtra("TRANS_TIME",""+dateTime); //time
                    dataBack.putExtra("INVOICE_NUM",""+invoiceNo); //InvoiceNumber
                    dataBack.putExtra("MID",""+MID); //MID
                    dataBack.putExtra("CLIENT_REFID",""+clientRefID); //ClientRefID
                    dataBack.putExtra("VENDOR_ID",""+vendorID); //VendorID
                    dataBack.putExtra("UDF1",""+udf1); //udf1
                    dataBack.putExtra("UDF2",""+udf2); //udf2
                    dataBack.putExtra("UDF3",""+udf3); //udf3
                    dataBack.putExtra("UDF4",""+udf4); //udf4
                    // For example, respcode "00" gives ERROR_CODE 0. A non-numeric or missing
                    // respcode leaves ERROR_CODE unset.
                    try {
                        int code = Integer.parseInt(respCode);
                        dataBack.putExtra("ERROR_CODE",code);
                    }catch (NumberFormatException ignore){}


                    // The respcode maps to STATUS_CODE as follows: "00" gives "1" with
                    // TRANS_STATUS true, "999" gives "2", and anything else, including null, gives
                    // "3". All of these are returned with RESULT_OK.
                    if(respCode!=null && respCode.equals("00")){
                        dataBack.putExtra("TRANS_STATUS",true);
                        dataBack.putExtra("STATUS_CODE","1");
                    }else if(respCode!=null && respCode.equals("999")){
                        dataBack.putExtra("TRANS_STATUS",false);
                        dataBack.putExtra("STATUS_CODE","2");
                    }else {
                        dataBack.putExtra("TRANS_STATUS",false);
                        dataBack.putExtra("STATUS_CODE","3");
                    }

                    setResult(RESULT_OK,dataBack);
                    finish();
                }else {
                    //result is not ok

                    String statusCode = data.getStringExtra("statuscode");
                    String message = data.getStringExtra("message");
                    String msg = data.getStringExtra("msg");
                    String refstan = data.getStringExtra("refstan");
                    String amount = data.getStringExtra("txnamount");

                    // In the failure branch TRANS_STATUS is always false, and STATUS_CODE carries
                    // the app's raw statuscode text ("null" when absent).
                    Intent dataBack = new Intent();
                    dataBack.putExtra("TRANS_STATUS",false);
                    dataBack.putExtra("STATUS_CODE",""+statusCode);
                    dataBack.putExtra("MESSAGE",""+message);
                    dataBack.putExtra("BANK_MESSAGE",""+msg);
                    try {
                        // ERROR_CODE is set only when statuscode parses as an integer, as in the
                        // success branch.
                        int code = Integer.parseInt(statusCode);
                        dataBack.putExtra("ERROR_CODE",code);
                    }catch (NumberFormatException ignore){}
                    try {
                        double amt = Double.parseDouble(amount);
                        dataBack.putExtra("TRANS_AMOUNT",amt);
                    }catch (NumberFormatException | NullPointerException e){
                        dataBack.putExtra("TRANS_AMOUNT",0);
                    }
                    dataBack.putExtra("STAN_NO",""+refstan);

                    // Status "111" sends the user to the app's store listing. A result is set here
                    // only when opening that page throws (code 212); otherwise this activity stays
                    // open.
                    if("111".equals(statusCode)){
                        try{
                            Intent openURL = new Intent(Intent.ACTION_VIEW);
                            openURL.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.egram.microatm"));
                            startActivity(openURL);
                        }catch (Exception e){
                            e.printStackTrace();
                            //some thing went wrong
                            Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,dataBack,false,""+e.getMessage(),""+e.getMessage(),212);
                        }
                    }else{
                        //pass the failure back
                        Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,dataBack,false,""+message,""+message,210);
                    }
                }
            }else {
                // Same "SDK Data Error" with 210 as the null-data cases in the other branches.
                Utility.INSTANCE.setResultData(EMoneyLoginActivity.this,false,"SDK Data Error","SDK Data not available",210);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here releases the dialog's window before the activity goes away, including
        // after validation failures that never reached SDKDetail.
        loader.dismiss();
        super.onDestroy();
    }
}
