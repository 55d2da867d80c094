/*
 * Converts LocalContent to and from a Parcel as numbered fields: 1 and 2 are ints, and 3 is a
 * string. readFromParcel loops over the field headers until the recorded end, keeps known ids,
 * skips unknown ones and then checks that it stopped exactly at the end. createFromParcel and
 * newArray only delegate to the typed methods.
 */
package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.sharing.LocalContent;

public class LocalContentCreator implements Parcelable.Creator {
    public static void writeToParcel(LocalContent parcelable, Parcel out, int flags) {
        int dataPosition = zzb.zzac(out);
        zzb.zzc(out, 1, parcelable.ˊ());
        zzb.zzc(out, 2, parcelable.ˋ());
        zzb.zza(out, 3, parcelable.ˎ(), false);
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

    public LocalContent readFromParcel(Parcel in) {
        int state = 0;
        int endPosition = zza.zzab(in);
        int version = 0;
        String sharedContentId = null;
        // A missing field keeps 0 or null, and a duplicated id keeps the last value read.
        while (in.dataPosition() < endPosition) {
            int position = zza.zzaa(in);
            switch (zza.zzbA(position)) {
                case 1:
                    version = zza.zzg(in, position);
                    break;
                case 2:
                    state = zza.zzg(in, position);
                    break;
                case 3:
                    sharedContentId = zza.zzo(in, position);
                    break;
                default:
                    zza.zzb(in, position);
                    break;
            }
        }
        // The position can only differ from endPosition when a field ran past the end, for example
        // a field ending at 52 with end=48; that case throws instead of returning a partial
        // object.
        if (in.dataPosition() == endPosition) {
            return new LocalContent(version, state, sharedContentId);
        }
        throw new zza.zza_2(new StringBuilder(37).append("Overread allowed size end=").append(endPosition).toString(), in);
    }

    public LocalContent[] createArray(int size) {
        return new LocalContent[size];
    }
}
