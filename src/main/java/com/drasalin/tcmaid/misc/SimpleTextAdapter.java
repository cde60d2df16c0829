/*
 * ArrayAdapter that shows each item as the text of a one-view layout. It is backed by either an
 * ArrayList or a fixed array depending on the constructor used, and useList records which one
 * getView reads. Recycled views are reused and new ones are inflated from layoutResId.
 */
package com.drasalin.tcmaid.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SimpleTextAdapter<T> extends ArrayAdapter<T>
{
	private Context context;
	private ArrayList<T> items;
	private T[] values;
	private UnusedPlaceholder listener;
	private int layoutResId;
	private boolean useList;

	// When data is in dynamic array list
	public SimpleTextAdapter(Context context, int textViewResId, UnusedPlaceholder listener, ArrayList<T> items)
	{
		super(context, textViewResId, items);
		this.context = context;
		this.items = items;
		this.useList = true;
		this.layoutResId = textViewResId;
		this.listener = listener;
	}

	// When data is a static array
	public SimpleTextAdapter(Context context, int textViewResId, UnusedPlaceholder listener, T[] items)
	{
		super(context, textViewResId, items);
		this.context = context;
		this.values = items;
		this.useList = false;
		this.layoutResId = textViewResId;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Falls back to an empty string when the backing collection is empty, so no index lookup
		// is attempted.
		Object object = "";
		if (useList == true)
		{
			if (items.size() > 0)
				object = items.get(position);
		}
		else // Static array
		{
			if (values.length > 0)
				object = values[position];
		}
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.layoutResId, null);
		}
		// Items must be CharSequence values such as String, since the cast throws
		// ClassCastException otherwise. A layout whose root is not a TextView is returned without
		// text.
		if (convertView instanceof TextView)
			((TextView) convertView).setText((CharSequence) object);

		return convertView;
	}
}
