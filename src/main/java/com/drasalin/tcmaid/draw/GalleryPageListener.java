package com.drasalin.tcmaid.draw;

import android.widget.Toast;

import ru.truba.touchgallery.GalleryWidget.b_2;

class GalleryPageListener
        implements b_2
{
    final ImageGalleryFragment fragment;

    GalleryPageListener(ImageGalleryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void a(int index)
    {
        // index is used directly in itemNames, which has one entry per page.
        if ((fragment.itemNames != null) && (fragment.itemNames.size() != 0)) {
            Toast.makeText(fragment.getActivity(), fragment.itemNames.get(index), Toast.LENGTH_SHORT).show();
            fragment.itemNameView.setText(fragment.itemNames.get(index));
        }
    }
}
