/*
 * Converts ViewableItem to and from a Parcel with two fields: an int at id 1 and a string array at
 * id 2. readFromParcel stops at the recorded end, skips unknown ids and throws if it reads past
 * that end. SharedContentCreator relies on ViewableItem.CREATOR when it reads its field 8, so this
 * format is also nested there.
 */
package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.sharing.ViewableItem;

public class ViewableItemCreator implements Parcelable.Creator {
    public static void writeToParcel(ViewableItem parcelable, Parcel out, int flags) {
        int dataPosition = zzb.zzac(out);
        zzb.zzc(out, 1, parcelable.ˊ());
        zzb.zza(out, 2, parcelable.ˋ(), false);
        zzb.zzH(out, dataPosition);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readFromParcel(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public ViewableItem readFromParcel(Parcel in) {
        int endPosition = zza.zzab(in);
        int version = 0;
        String[] viewedItemIds = null;
        // An absent field 2 leaves viewedItemIds null, and a repeated id keeps the last array
        // read.
        while (in.dataPosition() < endPosition) {
            int position = zza.zzaa(in);
            switch (zza.zzbA(position)) {
                case 1:
                    version = zza.zzg(in, position);
                    break;
                case 2:
                    viewedItemIds = zza.zzA(in, position);
                    break;
                default:
                    zza.zzb(in, position);
                    break;
            }
        }
        // Equality with endPosition confirms that the last field did not run past the end. For
        // example, a position of 36 with end=32 throws.
        if (in.dataPosition() == endPosition) {
            return new ViewableItem(version, viewedItemIds);
        }
        throw new zza.zza_2(new StringBuilder(37).append("Overread allowed size end=").append(endPosition).toString(), in);
    }

    public ViewableItem[] createArray(int size) {
        return new ViewableItem[size];
    }
}
