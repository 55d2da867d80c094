package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.drive.metadata.internal.PartialDriveId;

public class PartialDriveIdCreator implements Parcelable.Creator<PartialDriveId> {
    public PartialDriveIdCreator() {
    }

    public static void writePartialDriveId(PartialDriveId driveId, Parcel parcel, int flags) {
        int headerPosition = zzb.zzac(parcel);
        zzb.zzc(parcel, 1, driveId.ˊ);
        zzb.zza(parcel, 2, driveId.ˋ, false);
        zzb.zza(parcel, 3, driveId.ˎ);
        zzb.zzc(parcel, 4, driveId.ˏ);
        zzb.zzH(parcel, headerPosition);
    }

    public PartialDriveId createFromParcel(Parcel parcel) {
        return this.parsePartialDriveId(parcel);
    }

    public PartialDriveId[] newArray(int size) {
        return this.createPartialDriveIdArray(size);
    }

    public PartialDriveId parsePartialDriveId(Parcel parcel) {
        int end = zza.zzab(parcel);
        int intValue = 0;
        String stringValue = null;
        long longValue = 0L;
        int secondInt = -1;

        while(parcel.dataPosition() < end) {
            int header = zza.zzaa(parcel);
            switch(zza.zzbA(header)) {
                case 1:
                    intValue = zza.zzg(parcel, header);
                    break;
                case 2:
                    stringValue = zza.zzo(parcel, header);
                    break;
                case 3:
                    longValue = zza.zzi(parcel, header);
                    break;
                case 4:
                    secondInt = zza.zzg(parcel, header);
                    break;
                default:
                    zza.zzb(parcel, header);
            }
        }

        if (parcel.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, parcel);
        } else {
            return new PartialDriveId(intValue, stringValue, longValue, secondInt);
        }
    }

    public PartialDriveId[] createPartialDriveIdArray(int size) {
        return new PartialDriveId[size];
    }
}
