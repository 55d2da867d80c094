package app.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionReadRequest;

import java.util.ArrayList;

public class SessionReadRequestCreator implements Parcelable.Creator<SessionReadRequest> {
    public SessionReadRequestCreator() {
    }

    public static void writeSessionReadRequest(SessionReadRequest request, Parcel parcel, int flags) {
        int headerPosition = zzb.zzac(parcel);
        zzb.zza(parcel, 1, request.ˊ(), false);
        zzb.zzc(parcel, 1000, request.ʿ());
        zzb.zza(parcel, 2, request.ˋ(), false);
        zzb.zza(parcel, 3, request.ʽ());
        zzb.zza(parcel, 4, request.ʼ());
        zzb.zzc(parcel, 5, request.ˎ(), false);
        zzb.zzc(parcel, 6, request.ˏ(), false);
        zzb.zza(parcel, 7, request.ͺ());
        zzb.zza(parcel, 8, request.ʻ());
        zzb.zzb(parcel, 9, request.ᐝ(), false);
        zzb.zza(parcel, 10, request.ι(), false);
        zzb.zza(parcel, 11, request.ʾ(), false);
        zzb.zzH(parcel, headerPosition);
    }

    public SessionReadRequest createFromParcel(Parcel parcel) {
        return this.parseSessionReadRequest(parcel);
    }

    public SessionReadRequest[] newArray(int size) {
        return this.createSessionReadRequestArray(size);
    }

    public SessionReadRequest parseSessionReadRequest(Parcel parcel) {
        int end = zza.zzab(parcel);
        int versionCode = 0;
        String firstString = null;
        String secondString = null;
        long firstLong = 0L;
        long secondLong = 0L;
        ArrayList dataTypes = null;
        ArrayList dataSources = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        ArrayList<String> stringList = null;
        IBinder binder = null;
        String thirdString = null;

        while(parcel.dataPosition() < end) {
            int header = zza.zzaa(parcel);
            switch(zza.zzbA(header)) {
                case 1:
                    firstString = zza.zzo(parcel, header);
                    break;
                case 2:
                    secondString = zza.zzo(parcel, header);
                    break;
                case 3:
                    firstLong = zza.zzi(parcel, header);
                    break;
                case 4:
                    secondLong = zza.zzi(parcel, header);
                    break;
                case 5:
                    dataTypes = zza.zzc(parcel, header, DataType.CREATOR);
                    break;
                case 6:
                    dataSources = zza.zzc(parcel, header, DataSource.CREATOR);
                    break;
                case 7:
                    firstFlag = zza.zzc(parcel, header);
                    break;
                case 8:
                    secondFlag = zza.zzc(parcel, header);
                    break;
                case 9:
                    stringList = zza.zzC(parcel, header);
                    break;
                case 10:
                    binder = zza.zzp(parcel, header);
                    break;
                case 11:
                    thirdString = zza.zzo(parcel, header);
                    break;
                case 1000:
                    versionCode = zza.zzg(parcel, header);
                    break;
                default:
                    zza.zzb(parcel, header);
            }
        }

        if (parcel.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, parcel);
        } else {
            return new SessionReadRequest(versionCode, firstString, secondString, firstLong, secondLong, dataTypes, dataSources, firstFlag, secondFlag, stringList, binder, thirdString);
        }
    }

    public SessionReadRequest[] createSessionReadRequestArray(int size) {
        return new SessionReadRequest[size];
    }
}
