/*
 * Carries the configuration InitTask reads from the init answer's data through Gson, which fills
 * the private fields by name. Renaming a field changes which JSON key it reads, and there are no
 * setters.
 */
package com.tornevel.sdk.data.model;

/**
 * The app's configuration that init receives from the backend. fuQianList holds the pay channel
 * ids; 18 is Google Play.
 */
public class AppInfo {
    private int storeStatus;
    private int tpOpen;
    private int assativeOpen;
    private String supportMail;
    private int[] fuQianList;

    public int getStoreStatus() {
        return storeStatus;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public int[] getFuQianList() {
        return fuQianList;
    }
}
