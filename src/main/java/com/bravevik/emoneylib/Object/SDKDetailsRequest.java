/*
 * Body of the SDKDetails POST. Gson writes the final fields under these exact names, and the stub
 * server reads outletID, pin and serviceID from them, so renaming a field changes the JSON.
 */
package com.bravevik.emoneylib.Object;

public class SDKDetailsRequest {

    private final int userID;
    private final String pin;
    private final int outletID;
    private final int partnerID;
    private final String serviceID;

    public SDKDetailsRequest(int userID, String pin, int outletID, int partnerID, String serviceID) {
        this.userID = userID;
        this.pin = pin;
        this.outletID = outletID;
        this.partnerID = partnerID;
        this.serviceID = serviceID;
    }
}
