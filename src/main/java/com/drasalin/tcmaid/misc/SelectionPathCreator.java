/*
 * Parcelable creator that rebuilds SelectionPath objects from a parcel and makes typed arrays for
 * them. The untyped interface methods forward to the typed ones, and each new array starts with
 * every slot null.
 */
package com.drasalin.tcmaid.misc;

import android.os.Parcel;
import android.os.Parcelable;

final class SelectionPathCreator
        implements Parcelable.Creator
{

    SelectionPathCreator()
    {
    }

    public Object createFromParcel(Parcel parcel)
    {
        return newSelectionPath(parcel);
    }

    public Object[] newArray(int size)
    {
        return newSelectionPathArray(size);
    }

    public SelectionPath newSelectionPath(Parcel parcel)
    {
        return new SelectionPath(parcel);
    }

    public SelectionPath[] newSelectionPathArray(int size)
    {
        return new SelectionPath[size];
    }
}
