/*
 * Ends an activity with a result for the host. Every path goes through the five-argument
 * setResultData, which puts the status, title and message into an intent, sets the given code as
 * the result code and finishes the activity.
 */
package com.bravevik.emoneylib.Utils;

import android.app.Activity;
import android.content.Intent;

/*
* @Purpose Hands a result back to the host app and finishes the activity
* */
public class Utility {

    public static final Utility INSTANCE = new Utility();

    private Utility(){}

    public void setResultData(Activity activity, boolean status, String title, String message, int code){
        // A fresh intent, so the result carries only the three extras.
        setResultData(activity,new Intent(),status,title,message,code);
    }

    /**
     * The status code becomes the result code. TRANS_STATUS, MESSAGE and ERROR_MSG are put into
     * the given intent, next to any extras it already holds.
     */
    public void setResultData(Activity activity, Intent intent, boolean status, String title, String message, int code){
        intent.putExtra("TRANS_STATUS",status);
        intent.putExtra("MESSAGE",title);
        intent.putExtra("ERROR_MSG",message);
        // The result has to be set before finish() for the caller to receive it.
        activity.setResult(code,intent);
        activity.finish();
    }

    //non 2xx api reply, the http status is the result code
    public void apiErrorHandle(Activity activity, int code, String message){
        // The same text fills both MESSAGE and ERROR_MSG, e.g. 404 with "Not Found".
        setResultData(activity,false,message,message,code);
    }

    //api not reached or its reply not readable
    public void apiFailureError(Activity activity, Throwable t){
        // The ""+ turns a null exception message into the text "null" rather than a null extra.
        // The code is always 203.
        setResultData(activity,false,"Network Error",""+t.getMessage(),203);
    }
}
