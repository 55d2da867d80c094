/*
 * Converts AppContentReceivedResult to and from a Parcel as a run of numbered fields.
 * writeToParcel opens a header, writes fields 1 to 3 and closes it. readFromParcel walks the
 * fields up to the recorded end, keeps ids 1 to 3 and skips any other id. createFromParcel and
 * newArray only delegate, so the writer and the reader must keep the same id-to-field mapping.
 */
package app.chat;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.sharing.AppContentReceivedResult;

public class AppContentReceivedResultCreator implements Parcelable.Creator {
    public static void writeToParcel(AppContentReceivedResult parcelable, Parcel out, int flags) {
        int dataPosition = zzb.zzac(out);
        zzb.zzc(out, 1, parcelable.ˊ());
        // Field 2 is written with the caller's flags, and the reader rebuilds it as a Uri through
        // Uri.CREATOR.
        zzb.zza(out, 2, parcelable.ˋ(), flags, false);
        zzb.zzc(out, 3, parcelable.ˎ());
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

    public AppContentReceivedResult readFromParcel(Parcel in) {
        int uriParsingError = 0;
        int endPosition = zza.zzab(in);
        int versionCode = 0;
        Uri stateObject = null;
        // A field missing from the parcel keeps its default of 0 or null, and a repeated id
        // overwrites the earlier value.
        while (in.dataPosition() < endPosition) {
            int position = zza.zzaa(in);
            switch (zza.zzbA(position)) {
                case 1:
                    versionCode = zza.zzg(in, position);
                    break;
                case 2:
                    stateObject = zza.zza(in, position, Uri.CREATOR);
                    break;
                case 3:
                    uriParsingError = zza.zzg(in, position);
                    break;
                default:
                    zza.zzb(in, position);
                    break;
            }
        }
        // Reading must stop exactly at endPosition. For example, with end=40 and a last field
        // running to 44, the position is 44 and the exception below is thrown.
        if (in.dataPosition() == endPosition) {
            return new AppContentReceivedResult(versionCode, stateObject, uriParsingError);
        }
        throw new zza.zza_2(new StringBuilder(37).append("Overread allowed size end=").append(endPosition).toString(), in);
    }

    public AppContentReceivedResult[] createArray(int size) {
        return new AppContentReceivedResult[size];
    }
}
