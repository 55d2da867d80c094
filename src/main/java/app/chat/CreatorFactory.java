package app.chat;

import android.os.Parcelable;

class CreatorFactory
{
    /**
     * The source is wrapped in a CreatorAdapter so it can serve as a Parcelable.Creator.
     */
    static <T> Parcelable.Creator<T> createCreator(CreatorSource<T> source)
    {
        return new CreatorAdapter<>(source);
    }
}
