/*
 * Turns each Product into a list row built from the layout given at construction. getView reuses a
 * recycled row when one is offered, and holderFor keeps a ProductViewHolder in the row's tag, so
 * the four child lookups happen once per row view. The price text is coloured by purchase state.
 */
package com.drasalin.tcmaid.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

public final class ProductAdapter extends ArrayAdapter<Product> {
	
	private Context context;
	private final int layoutResId;

    public ProductAdapter(Context context, int layoutResourceId) {
        // Passes 0 as the layout because getView inflates rows itself from layoutResId.
        super(context, 0);
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflateRow(convertView);
        ProductViewHolder holder = holderFor(row);
        Product product = getItem(position);
        holder.titleView.setText(product.getSku());
        holder.descriptionView.setText(product.getTitle());
        holder.priceView.setText(product.getLabel());
        if (product.isPurchased()) {
        	holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.purchased_text_red));
        } else {
        	holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.not_purchased_text_blue));
        }

        // getType() is used as a drawable resource id.
        holder.iconView.setImageResource(product.getType());
        return row;
    }

    private View inflateRow(View row) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout's own root layout params are not applied.
            row = inflater.inflate(layoutResId, null);
        }
        return row;
    }

    private ProductViewHolder holderFor(final View row) {
        Object tag = row.getTag();
        ProductViewHolder holder = null;
        // A row whose tag is missing or of another type gets a new holder, which is stored in its
        // tag.
        if (tag == null || !(tag instanceof ProductViewHolder)) {
            holder = new ProductViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.product_title);
            holder.descriptionView = (TextView)row.findViewById(R.id.product_description);
            holder.priceView = (TextView)row.findViewById(R.id.product_price);
            holder.iconView = (ImageView) row.findViewById(R.id.product_icon);
            row.setTag(holder);
        } else {
            holder = (ProductViewHolder)tag;
        }
        return holder;
    }

}
