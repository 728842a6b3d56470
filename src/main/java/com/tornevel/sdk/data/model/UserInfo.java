/*
 * LoginTask reads a successful answer's data into this class with Gson. For a refusal it makes an
 * empty one through the no-argument constructor and sets just the two error fields, so the id,
 * email and token then stay null.
 */
package com.tornevel.sdk.data.model;

/**
 * An account as the backend returns it. UserCache keeps a list of them as JSON. A failed login
 * carries only the error code and message.
 */
public class UserInfo {
    private String userId;
    private String email;
    private String token;
    private int tpOpen;
    private int errorCode;
    private String errorMsg;

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
