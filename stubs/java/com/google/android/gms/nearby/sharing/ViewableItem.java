// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.sharing;

import android.os.Parcel;
import android.os.Parcelable;

/** Item ids a user has viewed. */
public class ViewableItem implements Parcelable {
    public static final Parcelable.Creator<ViewableItem> CREATOR = new Parcelable.Creator<ViewableItem>() {
        @Override
        public ViewableItem createFromParcel(Parcel in) {
            return new ViewableItem(in.readInt(), in.createStringArray());
        }

        @Override
        public ViewableItem[] newArray(int size) {
            return new ViewableItem[size];
        }
    };

    private final int versionCode;
    private final String[] ids;

    public ViewableItem(int versionCode, String[] ids) {
        this.versionCode = versionCode;
        this.ids = ids;
    }

    public int ˊ() {
        return versionCode;
    }

    public String[] ˋ() {
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(versionCode);
        out.writeStringArray(ids);
    }
}
