// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.sharing;

import android.os.Parcel;
import android.os.Parcelable;

/** Content shared from this device. */
public class LocalContent implements Parcelable {
    public static final Parcelable.Creator<LocalContent> CREATOR = new Parcelable.Creator<LocalContent>() {
        @Override
        public LocalContent createFromParcel(Parcel in) {
            return new LocalContent(in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public LocalContent[] newArray(int size) {
            return new LocalContent[size];
        }
    };

    private final int versionCode;
    private final int type;
    private final String contentUri;

    public LocalContent(int versionCode, int type, String contentUri) {
        this.versionCode = versionCode;
        this.type = type;
        this.contentUri = contentUri;
    }

    public int ˊ() {
        return versionCode;
    }

    public int ˋ() {
        return type;
    }

    public String ˎ() {
        return contentUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(versionCode);
        out.writeInt(type);
        out.writeString(contentUri);
    }
}
