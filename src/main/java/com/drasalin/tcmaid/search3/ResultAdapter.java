/*
 * Feeds a list view from a list of ListItem objects. TextItem entries become header rows built
 * from row_section, and every other item is cast to ResultEntry and shown with row_item. Declaring
 * two view types lets the list recycle each kind of row only into rows of the same kind.
 */
package com.drasalin.tcmaid.search3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasalin.tcmaid.R;

import java.util.List;

public class ResultAdapter extends BaseAdapter
{

    private List<ListItem> items;

    /**
     * getCount reads this list, so it must be set before the adapter is used.
     */
    public void setItems(List<ListItem> items)
    {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    public ListItem getItemAt(int pos)
    {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position itself, so ids change when the list changes.
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pos)
    {
        // Type 1 is a header and type 0 an entry, both within the count of 2 given above.
        if(getItemAt(pos) instanceof TextItem) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        if(getItemViewType(pos) == 0)
        {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout)inflater.inflate(R.layout.row_item, parent, false);
            }
            // Any item that is not a TextItem must be a ResultEntry, or this cast fails.
            ResultEntry entry = (ResultEntry)getItemAt(pos);

            TextView txt = (TextView)convertView.findViewById(R.id.textView1);
            txt.setText(entry.label);
            // The entry's order value is applied as the text color.
            txt.setTextColor(entry.order);
            txt.setTag(entry.priority);

        } else {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout)inflater.inflate(R.layout.row_section, parent, false);
            }
            TextItem entry = (TextItem)getItemAt(pos);

            TextView txt = (TextView)convertView.findViewById(R.id.textView1);
            txt.setText(entry.text);
            // Header rows carry tag -1 where entry rows carry their priority.
            txt.setTag(-1);
        }

        return convertView;
    }
}
