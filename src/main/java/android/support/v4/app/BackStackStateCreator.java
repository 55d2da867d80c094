/*
 * Lets Android rebuild BackStackState from a Parcel: both Creator callbacks forward to typed
 * helpers that construct one state from the parcel or allocate a null-filled array of the given
 * size.
 */
package android.support.v4.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.BackStackState;

public final class BackStackStateCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel parcel) {
    return this.fromParcel(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return this.createArray(size);
  }

  public BackStackState fromParcel(Parcel parcel) {
    return new BackStackState(parcel);
  }

  public BackStackState[] createArray(int size) {
    return new BackStackState[size];
  }
}
