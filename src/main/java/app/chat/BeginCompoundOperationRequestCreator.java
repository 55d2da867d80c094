package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.drive.realtime.internal.BeginCompoundOperationRequest;

public class BeginCompoundOperationRequestCreator implements Parcelable.Creator<BeginCompoundOperationRequest> {
    public BeginCompoundOperationRequestCreator() {
    }

    public static void writeRequest(BeginCompoundOperationRequest request, Parcel parcel, int flags) {
        int headerPosition = zzb.zzac(parcel);
        zzb.zzc(parcel, 1, request.ˊ);
        zzb.zza(parcel, 2, request.ˋ);
        zzb.zza(parcel, 3, request.ˎ, false);
        zzb.zza(parcel, 4, request.ˏ);
        zzb.zzH(parcel, headerPosition);
    }

    public BeginCompoundOperationRequest createFromParcel(Parcel parcel) {
        return this.parseRequest(parcel);
    }

    public BeginCompoundOperationRequest[] newArray(int size) {
        return this.createRequestArray(size);
    }

    public BeginCompoundOperationRequest parseRequest(Parcel parcel) {
        int end = zza.zzab(parcel);
        boolean firstFlag = false;
        String stringValue = null;
        boolean secondFlag = true;
        int intValue = 0;

        while(parcel.dataPosition() < end) {
            int header = zza.zzaa(parcel);
            switch(zza.zzbA(header)) {
                case 1:
                    intValue = zza.zzg(parcel, header);
                    break;
                case 2:
                    firstFlag = zza.zzc(parcel, header);
                    break;
                case 3:
                    stringValue = zza.zzo(parcel, header);
                    break;
                case 4:
                    secondFlag = zza.zzc(parcel, header);
                    break;
                default:
                    zza.zzb(parcel, header);
            }
        }

        if (parcel.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, parcel);
        } else {
            return new BeginCompoundOperationRequest(intValue, firstFlag, stringValue, secondFlag);
        }
    }

    public BeginCompoundOperationRequest[] createRequestArray(int size) {
        return new BeginCompoundOperationRequest[size];
    }
}
