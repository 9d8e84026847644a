/*
 * Reply of the SDKDetails call, filled by Gson through matching field names: statuscode, msg and
 * data. The stub server leaves data out when statuscode is 0, so getData can be null. Only
 * SdkDetail is Serializable, because it alone is handed on to the next screen.
 */
package com.bravevik.emoneylib.Object;

import java.io.Serializable;
import java.util.List;

public class SDKDetailsResponse {

    private int statuscode;
    private String msg;
    private Data data;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Stays 0 when absent. The tests expect 1 to open this library's own screens and 3 to
         * relaunch the login.
         */
        private int sdkType;
        private SdkDetail sdkDetail;

        public int getSdkType() {
            return sdkType;
        }

        public SdkDetail getSdkDetail() {
            return sdkDetail;
        }
    }

    //goes to the sdk screens as an intent extra
    public static class SdkDetail implements Serializable {

        /**
         * Gson fills this with its own List type. Every element must stay Serializable for the
         * intent extra to work.
         */
        private List<BcResponse> bcResponse;
        private String apiOutletID;
        private String apiPartnerID;
        private String apiOutletPassword;

        public List<BcResponse> getBcResponse() {
            return bcResponse;
        }

        public String getApiOutletID() {
            return apiOutletID;
        }

        public String getApiPartnerID() {
            return apiPartnerID;
        }

        public String getApiOutletPassword() {
            return apiOutletPassword;
        }
    }
}
