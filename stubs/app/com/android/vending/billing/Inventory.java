// Stand-in for the in-app billing helper's Inventory (com.android.vending.billing): the products
// the user owns. Billing is never available here, so it always holds no purchase.
package com.android.vending.billing;

public class Inventory {
}
