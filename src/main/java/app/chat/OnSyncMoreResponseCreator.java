/*
 * Converts OnSyncMoreResponse to and from an Android Parcel. The write side brackets two tagged
 * entries, id 1 from ˊ and id 2 from ˋ, between zzb.zzac and zzb.zzH. The read side walks entries
 * up to the end position, reading id 1 as an int and id 2 as a boolean, then checks that it
 * stopped exactly at that end.
 */
package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.drive.internal.OnSyncMoreResponse;

public class OnSyncMoreResponseCreator implements Parcelable.Creator {
    public static void writeOnSyncMoreResponse(OnSyncMoreResponse onSyncMoreResponse, Parcel dest, int flags) {
        int start = zzb.zzac(dest);
        zzb.zzc(dest, 1, onSyncMoreResponse.ˊ);
        zzb.zza(dest, 2, onSyncMoreResponse.ˋ);
        zzb.zzH(dest, start);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readOnSyncMoreResponse(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newOnSyncMoreResponseArray(size);
    }

    public OnSyncMoreResponse readOnSyncMoreResponse(Parcel parcel) {
        boolean next;
        int end = zza.zzab(parcel);
        int version = 0;
        boolean more = false;
        while (parcel.dataPosition() < end) {
            int header = zza.zzaa(parcel);
            switch (zza.zzbA(header)) {
                case 1:
                    version = zza.zzg(parcel, header);
                    // next is reset to more in every branch except id 2, so only an id 2 entry
                    // changes the flag; with no entries, version stays 0 and more stays false.
                    next = more;
                    break;
                case 2:
                    next = zza.zzc(parcel, header);
                    break;
                default:
                    zza.zzb(parcel, header);
                    next = more;
                    break;
            }
            more = next;
        }
        if (parcel.dataPosition() == end) {
            return new OnSyncMoreResponse(version, more);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    public OnSyncMoreResponse[] newOnSyncMoreResponseArray(int i) {
        return new OnSyncMoreResponse[i];
    }
}
