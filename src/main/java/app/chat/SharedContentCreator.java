/*
 * Converts SharedContent to and from a Parcel. The field ids are 1, 3, 8 and 9, which are not
 * contiguous, and writer and reader must agree on that numbering. Fields 8 and 9 are arrays whose
 * elements are rebuilt with ViewableItem.CREATOR and LocalContent.CREATOR, so those creators'
 * formats are nested inside this one.
 */
package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.sharing.LocalContent;
import com.google.android.gms.nearby.sharing.SharedContent;
import com.google.android.gms.nearby.sharing.ViewableItem;

public class SharedContentCreator implements Parcelable.Creator {
    public static void writeToParcel(SharedContent parcelable, Parcel out, int flags) {
        int dataPosition = zzb.zzac(out);
        zzb.zzc(out, 1, parcelable.ˊ());
        // Field 3 is a string written without the caller's flags; fields 8 and 9 below pass the
        // flags on to their elements.
        zzb.zza(out, 3, parcelable.ˋ(), false);
        zzb.zza(out, 8, parcelable.ˎ(), flags, false);
        zzb.zza(out, 9, parcelable.ˏ(), flags, false);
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

    public SharedContent readFromParcel(Parcel in) {
        int endPosition = zza.zzab(in);
        int version = 0;
        String localId = null;
        ViewableItem[] viewableItems = null;
        LocalContent[] localContents = null;
        // Ids 2, 4 to 7 and any id above 9 fall to the default branch and are skipped. An absent
        // field stays 0 or null, so a parcel without 8 or 9 yields null arrays rather than empty
        // ones.
        while (in.dataPosition() < endPosition) {
            int position = zza.zzaa(in);
            switch (zza.zzbA(position)) {
                case 1:
                    version = zza.zzg(in, position);
                    break;
                case 3:
                    localId = zza.zzo(in, position);
                    break;
                case 8:
                    viewableItems = zza.zzb(in, position, ViewableItem.CREATOR);
                    break;
                case 9:
                    localContents = zza.zzb(in, position, LocalContent.CREATOR);
                    break;
                default:
                    zza.zzb(in, position);
                    break;
            }
        }
        // The check rejects a read that went beyond endPosition, for example a nested array ending
        // at 120 when end=112.
        if (in.dataPosition() == endPosition) {
            return new SharedContent(version, localId, viewableItems, localContents);
        }
        throw new zza.zza_2(new StringBuilder(37).append("Overread allowed size end=").append(endPosition).toString(), in);
    }

    public SharedContent[] createArray(int size) {
        return new SharedContent[size];
    }
}
