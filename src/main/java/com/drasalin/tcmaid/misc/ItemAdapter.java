/*
 * Renders a list of PropertyValue objects into rows of a caller-supplied layout, reusing each
 * row's child views through a ViewHolder kept in the view's tag. Each row shows the name,
 * optionally a second line of text, and a trailing image or numeric counter chosen by the
 * property's value type. Row and text colors come from the sort order and group id.
 */
package com.drasalin.tcmaid.misc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.PropertyValue;

import java.util.ArrayList;
import java.util.Locale;

public class ItemAdapter extends ArrayAdapter<PropertyValue>
{
	/**
	 * Layout resource id for a row, passed to the constructor as vg and inflated for each new row.
	 */
	int groupid;
	ArrayList<PropertyValue> items;
	Context context;

	public ItemAdapter(Context context, int vg, ArrayList<PropertyValue> items) {
		super(context, vg, items);
		this.groupid = vg;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View cell = convertView;
		ViewHolder holder;
		if (cell == null)
		{
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity. attachToRoot false lets the ListView attach the row itself.
			cell = ((Activity) context).getLayoutInflater().inflate(groupid, parent, false);
			holder = new ViewHolder();
			holder.majorText = (TextView) cell.findViewById(R.id.txtMajor);
			holder.minorText = (TextView) cell.findViewById(R.id.txtMinor);
			holder.counterText = (TextView) cell.findViewById(R.id.counter);
			holder.counterImage = (ImageView) cell.findViewById(R.id.counterImg);
			// Recycled rows come back through getTag, so the holder must be stored before the row
			// is first returned.
			cell.setTag(holder);
		}
		else
			holder = (ViewHolder) cell.getTag();

		PropertyValue property = items.get(position);
		if (property.getSortOrder() != -1)
		{
			// SortOrder is used to determine background color of the cell
			int selectedBackground = property.getSortOrder();
			// The sort order is applied directly as an ARGB color int; for example 0xFFFF0000
			// paints the row red.
			cell.setBackgroundColor(selectedBackground);
		}

		holder.majorText.setText(property.getName());
		if (property.getStringValue() == null)
			holder.minorText.setVisibility(View.GONE);
		else
			holder.minorText.setVisibility(View.VISIBLE);
		// ValueType determines what/if counters are used. GroupId is used to set bg text color
		if (property.getValueType() == 1) // Text
		{
			holder.minorText.setText(property.getStringValue());
			if (property.getGroupId() != -1)
				holder.minorText.setBackgroundColor(property.getGroupId());

			// Layouts without counter views are allowed, and these null checks let the same
			// adapter serve them with only the text updated.
			if (holder.counterImage != null && holder.counterText != null)
			{
				holder.counterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.next_settings_big));
				holder.counterImage.setVisibility(View.VISIBLE);
				holder.counterText.setVisibility(View.GONE);
			}
		}
		else if (property.getValueType() == 0) // Int
		{
			// An int value of -1 means no counter: the second line is hidden even when a string
			// value exists, and the next_settings_big image is shown instead.
			if (property.getIntValue() == -1) // No counter
			{
				holder.minorText.setVisibility(View.GONE);
				if (holder.counterImage != null && holder.counterText != null)
				{
					holder.counterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.next_settings_big));
					holder.counterImage.setVisibility(View.VISIBLE);
					holder.counterText.setVisibility(View.GONE);
				}
			}
			else // counter
			{
				if (holder.counterImage != null && holder.counterText != null)
				{
					holder.counterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.counter));
					holder.counterImage.setVisibility(View.VISIBLE);
					holder.counterText.setVisibility(View.VISIBLE);
					// Any other int, including 0, is shown as a counter, formatted in the default
					// locale.
					holder.counterText.setText(String.format(Locale.getDefault(),"%d", property.getIntValue()));
				}
			}
		}
		else if (property.getValueType() == 2) // no text
		{
			// Type 2 hides everything but the name. Value types other than 0, 1 and 2 only get the
			// name and the second-line visibility set above from the null check.
			holder.minorText.setVisibility(View.GONE);
			if (holder.counterImage != null && holder.counterText != null)
			{
				holder.counterImage.setVisibility(View.GONE);
				holder.counterText.setVisibility(View.GONE);
			}
		}
		return cell;
	}
}
