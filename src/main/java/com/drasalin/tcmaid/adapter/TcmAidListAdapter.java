/*
 * Adapts a list of StringHolder items to rows of the tcmaid_row layout, showing each item's
 * getValue() text in the row's txtTcmAid view. Rows are recycled through convertView, and a holder
 * object kept in the view's tag avoids repeating the view lookup.
 */
package com.drasalin.tcmaid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.d.StringHolder;

import java.util.List;

public class TcmAidListAdapter extends BaseAdapter {

	Context context;

	public TcmAidListAdapter(Context context, List<StringHolder> items) {
		this.context = context;

		this.items = items;
		 inflater = (LayoutInflater) this.context

		           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	List<StringHolder> items;

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	/**
	 * The id is the first index of an equal item, so with duplicate items a later row reports an
	 * earlier row's position.
	 */
	@Override
	public long getItemId(int position) {

		return items.indexOf(getItem(position));
	}
	 /**
	  * Static, so every adapter shares one inflater and each constructor call replaces it.
	  */
	 private static LayoutInflater inflater = null;

	    @Override

	    public View getView(int position, View convertView, ViewGroup parent) {

	        RowViewHolder rowViewHolder = null;

	        if (convertView == null) {

	            convertView = inflater.inflate(R.layout.tcmaid_row, null);
	            rowViewHolder = new RowViewHolder();
	            rowViewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.txtTcmAid);
	            
	            convertView.setTag(rowViewHolder);

	        } else {

	            // A recycled row already carries the holder it was given when inflated.
	            rowViewHolder = (RowViewHolder) convertView.getTag();

	        }
	        StringHolder item= (StringHolder) getItem(position);
	        
	        System.out.println("get fields name::"+item.getValue());
	        rowViewHolder.nameView.setText(item.getValue());

	        return convertView;

	    }
	    private class RowViewHolder{

	        TextView nameView;

	    }

}
