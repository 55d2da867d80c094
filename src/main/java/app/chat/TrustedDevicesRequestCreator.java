/*
 * Converts TrustedDevicesRequest to and from a Parcel with fields 1 to 4. The writer takes fields
 * 1 to 3 from members and field 4 from a method, and the reader rebuilds them as an int, a String,
 * a byte array and an IBinder, in constructor order. readFromParcel skips unknown ids and fails
 * when it overruns the recorded end. createFromParcel and newArray only delegate.
 */
package app.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.sharing.internal.TrustedDevicesRequest;

public class TrustedDevicesRequestCreator implements Parcelable.Creator {
    public TrustedDevicesRequestCreator() {
    }

    public static void writeToParcel(TrustedDevicesRequest parcelable, Parcel out, int flags) {
        int dataPosition = zzb.zzac(out);
        zzb.zzc(out, 1, parcelable.ˊ);
        zzb.zza(out, 2, parcelable.ˋ, false);
        zzb.zza(out, 3, parcelable.ˎ, false);
        // Field 4 is taken from a method call rather than a member, but the reader still expects
        // it to hold an IBinder.
        zzb.zza(out, 4, parcelable.ˊ(), false);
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

    public TrustedDevicesRequest readFromParcel(Parcel in) {
        int commonVersion = 0;
        int endPosition = zza.zzab(in);
        String accountName = null;
        byte[] currentOperationToken = null;
        IBinder callback = null;
        // A missing field keeps its default of 0 or null, so the constructor can receive a null
        // token or binder.
        while (in.dataPosition() < endPosition) {
            int position = zza.zzaa(in);
            switch (zza.zzbA(position)) {
                case 1:
                    commonVersion = zza.zzg(in, position);
                    break;
                case 2:
                    accountName = zza.zzo(in, position);
                    break;
                case 3:
                    currentOperationToken = zza.zzr(in, position);
                    break;
                case 4:
                    // Read as a binder through zzp, unlike the string and byte fields above, which
                    // use zzo and zzr.
                    callback = zza.zzp(in, position);
                    break;
                default:
                    zza.zzb(in, position);
                    break;
            }
        }
        // A read that ends past endPosition, for example at 64 with end=60, throws instead of
        // building the request.
        if (in.dataPosition() == endPosition) {
            return new TrustedDevicesRequest(commonVersion, accountName, currentOperationToken, callback);
        }
        throw new zza.zza_2(new StringBuilder(37).append("Overread allowed size end=").append(endPosition).toString(), in);
    }

    public TrustedDevicesRequest[] createArray(int size) {
        return new TrustedDevicesRequest[size];
    }
}
