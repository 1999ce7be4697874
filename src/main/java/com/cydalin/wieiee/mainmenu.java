/*
 * Declares the purchase-click callback that mainActivity implements.
 */
package com.cydalin.wieiee;

import android.view.View;

public interface mainmenu {
	void onPurchaseItemClick(View v);
}
