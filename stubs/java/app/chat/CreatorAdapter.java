// Stand-in for a support-v4 internal (ParcelableCompat's creator, not public in the served
// support-v4 19.1.0) that the app.chat copy CreatorFactory uses.
package app.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/** A Parcelable.Creator that hands each call to the given callbacks. */
class CreatorAdapter<T> implements Parcelable.Creator<T> {
    final ParcelableCompatCreatorCallbacks<T> callbacks;

    CreatorAdapter(ParcelableCompatCreatorCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return callbacks.createFromParcel(source, null);
    }

    @Override
    public T[] newArray(int size) {
        return callbacks.newArray(size);
    }
}
