package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.internal.service.FitnessUnregistrationRequest;

/**
 * Parcelable creator for FitnessUnregistrationRequest. writeToParcel and readFromParcel must agree
 * on the field ids: 1 for the data source and 1000 for the version code.
 */
public class FitnessUnregistrationRequestCreator implements Parcelable.Creator {
    public FitnessUnregistrationRequestCreator() {
    }

    public static void writeToParcel(FitnessUnregistrationRequest request, Parcel parcel, int flags) {
        // The value returned here is handed to zzH after both fields, so every field must be
        // written between these two calls.
        int start = zzb.zzac(parcel);
        zzb.zza(parcel, 1, request.ˊ(), flags, false);
        zzb.zzc(parcel, 1000, request.ˋ());
        zzb.zzH(parcel, start);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newRequestArray(size);
    }

    public FitnessUnregistrationRequest readFromParcel(Parcel parcel) {
        int end = zza.zzab(parcel);
        DataSource source = null;

        int versionCode;
        int next;
        // versionCode stays 0 if field 1000 never appears, and source stays null if field 1 is
        // absent. Unknown ids are skipped through zza.zzb so later fields still line up.
        for(versionCode = 0; parcel.dataPosition() < end; versionCode = next) {
            int header = zza.zzaa(parcel);
            switch (zza.zzbA(header)) {
                case 1:
                    source = zza.zza(parcel, header, DataSource.CREATOR);
                    next = versionCode;
                    break;
                case 1000:
                    next = zza.zzg(parcel, header);
                    break;
                default:
                    zza.zzb(parcel, header);
                    next = versionCode;
            }
        }

        // Ending anywhere but end means a field ran past its stated size, so this throws instead
        // of building a request.
        if (parcel.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, parcel);
        } else {
            return new FitnessUnregistrationRequest(versionCode, source);
        }
    }

    public FitnessUnregistrationRequest[] newRequestArray(int size) {
        return new FitnessUnregistrationRequest[size];
    }
}
