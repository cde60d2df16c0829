// Stand-in for IabResult of the in-app billing helpers (com.android.vending.billing.util), which no
// registry serves: the response code of a billing operation and its message.
package com.android.vending.billing.util;

public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = (message == null || message.trim().length() == 0)
                ? "response " + response : message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
