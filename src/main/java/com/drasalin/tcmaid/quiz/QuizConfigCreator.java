/*
 * Raw Parcelable.Creator behind QuizConfig.CREATOR: createFromParcel builds a QuizConfig from the
 * Parcel, and newArray returns a QuizConfig array of the given size with null entries.
 */
package com.drasalin.tcmaid.quiz;

import android.os.Parcel;
import android.os.Parcelable;

final class QuizConfigCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newQuizConfigArray(size);
    }

    public QuizConfig fromParcel(Parcel p) {
        return new QuizConfig(p);
    }

    public QuizConfig[] newQuizConfigArray(int size) {
        return new QuizConfig[size];
    }

}
