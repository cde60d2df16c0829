/*
 * Caches a product row's four child views; ProductAdapter stores it in the row's tag.
 */
package com.drasalin.tcmaid.billing;

import android.widget.ImageView;
import android.widget.TextView;

class ProductViewHolder {
	public TextView titleView;
	public TextView descriptionView;
	public TextView priceView;
	public ImageView iconView;
}
