// Stand-in for the in-app billing helper's Purchase (com.android.vending.billing), which the
// decompiled callers named b. The stand-in never completes a purchase, so none is ever made.
package com.android.vending.billing;

public class Purchase {
}
