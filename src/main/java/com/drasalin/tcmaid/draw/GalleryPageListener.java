/*
 * Shows the name of the gallery page that has just become current, both as a short toast and in
 * the fragment's name label.
 */
package com.drasalin.tcmaid.draw;

import android.widget.Toast;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter.OnItemChangeListener;

class GalleryPageListener
        implements OnItemChangeListener
{
    final ImageGalleryFragment fragment;

    GalleryPageListener(ImageGalleryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemChange(int index)
    {
        // Page indexes line up with itemNames because onResume adds each name in the same step as
        // its image path. A null or empty list shows nothing.
        if ((fragment.itemNames != null) && (fragment.itemNames.size() != 0)) {
            Toast.makeText(fragment.getActivity(), fragment.itemNames.get(index), Toast.LENGTH_SHORT).show();
            fragment.itemNameView.setText(fragment.itemNames.get(index));
        }
    }
}
