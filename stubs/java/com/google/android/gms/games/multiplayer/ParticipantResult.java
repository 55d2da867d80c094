// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/** A participant's match result. This stand-in carries no fields, so its parcel form is empty. */
public class ParticipantResult implements Parcelable {
    public static final Parcelable.Creator<ParticipantResult> CREATOR = new Parcelable.Creator<ParticipantResult>() {
        @Override
        public ParticipantResult createFromParcel(Parcel in) {
            return new ParticipantResult();
        }

        @Override
        public ParticipantResult[] newArray(int size) {
            return new ParticipantResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
