// Stand-in for the Google Play In-app Billing v3 sample helper's Base64
// (com.android.vending.billing.util): decoding on top of android.util.Base64.
package com.android.vending.billing.util;

public class Base64 {

    public static byte[] decode(byte[] source) {
        return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
    }
}
