/*
 * A read-only holder of one BC entry from the SDKDetails reply, filled by Gson through matching
 * field names. It is Serializable because it travels inside SdkDetail's list when that goes out as
 * an intent extra.
 */
package com.bravevik.emoneylib.Object;

import java.io.Serializable;

//BC details for the Mahagram AEPS sdk and the MicroATM app
public class BcResponse implements Serializable {

    private String mobileno;
    private String secretKey;
    private String saltKey;
    private String bcid;
    private String userId;
    private String cpid;
    private String emailId;
    /**
     * Stays 0 when the reply leaves it out, since Gson does not set a primitive field that is
     * absent.
     */
    private int errorCode;

    public String getMobileno() {
        return mobileno;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSaltKey() {
        return saltKey;
    }

    public String getBcid() {
        return bcid;
    }

    public String getUserId() {
        return userId;
    }

    public String getCpid() {
        return cpid;
    }

    public String getEmailId() {
        return emailId;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
