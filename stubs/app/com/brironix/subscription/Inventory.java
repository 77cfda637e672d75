// Stand-in for the in-app billing inventory of the TrivialDrive helper - NOT the real thing (see IabHelper).
// It always holds no purchase.
package com.brironix.subscription;

public class Inventory {
    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
