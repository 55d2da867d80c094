/*
 * Wraps support-library creator callbacks in a CreatorAdapter so they can serve as a
 * Parcelable.Creator.
 */
package app.chat;

import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class CreatorFactory
{
    static <T> Parcelable.Creator<T> createCreator(ParcelableCompatCreatorCallbacks<T> source)
    {
        return new CreatorAdapter<>(source);
    }
}
