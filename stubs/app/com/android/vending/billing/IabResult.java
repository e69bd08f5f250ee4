// Stand-in for the in-app billing helper's IabResult (com.android.vending.billing), which the
// decompiled callers named c_2: the outcome of a billing call, a response code and a message.
package com.android.vending.billing;

public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
