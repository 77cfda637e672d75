// Stand-in for an in-app billing purchase of the TrivialDrive helper - NOT the real thing (see IabHelper).
// The stand-in never makes one.
package com.brironix.subscription;

public class Purchase {
    private String mSku;
    private String mPackageName;
    private String mToken;
    private String mDeveloperPayload;

    public String getSku() {
        return mSku;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String toString() {
        return "Purchase(stand-in): " + mSku;
    }
}
