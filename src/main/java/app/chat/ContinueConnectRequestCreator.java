package app.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.bootstrap.request.ContinueConnectRequest;

public class ContinueConnectRequestCreator
  implements Parcelable.Creator
{
	//将ContinueConnectRequest序列化到parcel中
    public static void writeContinueConnectRequest(ContinueConnectRequest paramConnectRequest, Parcel paramParcel, int paramInt)
    {
        // Opens the object header. The zzH call below closes it, so the three field writes must
        // stay between the two calls.
        int header = zzb.zzac(paramParcel);
        //写入id为1的String
        zzb.zza(paramParcel, 1, paramConnectRequest.ˊ(), false);
        //int写到parcel中
        zzb.zzc(paramParcel, 1000, paramConnectRequest.ˊ);
        //写入id为2的IBinder
        zzb.zza(paramParcel, 2, paramConnectRequest.ˋ(), false);
        // Must stay last; writes placed after it fall outside the object.
        zzb.zzH(paramParcel, header);
    }

    @Override
    public Object createFromParcel(Parcel paramParcel)
    {
        return readContinueConnectRequest(paramParcel);
    }

    @Override
    public Object[] newArray(int paramInt)
    {
        return newContinueConnectRequestArray(paramInt);
    }

    //将parcel中保存的数据映射成一个new对像ContinueConnectRequest
    public ContinueConnectRequest readContinueConnectRequest(Parcel paramParcel)
    {
        // end bounds this object's data in the parcel.
        int end = zza.zzab(paramParcel);
        String str = null;
        IBinder localIBinder = null;
        // Fields missing from the parcel keep these defaults: null for the string and binder, 0
        // for the version.
        int versionCode = 0;
        // Ids 1, 2 and 1000 must match the writer. Their order in the parcel does not matter.
        while (paramParcel.dataPosition() < end) {
            int fieldHeader = zza.zzaa(paramParcel);
            switch (zza.zzbA(fieldHeader)) {

                case 1:
                	//读取id为1的String
                    str = zza.zzo(paramParcel, fieldHeader);
                    break;
                case 2:
                	//读取id为2的IBinder
                    localIBinder = zza.zzp(paramParcel, fieldHeader);
                    break;
                case 1000:
                    versionCode = zza.zzg(paramParcel, fieldHeader);
                    break;
                // Unknown ids go to zza.zzb, so the loop keeps going.
                default:
                    zza.zzb(paramParcel, fieldHeader);
            }
        }

        // Reading beyond end throws instead of returning a partial object.
        if (paramParcel.dataPosition() != end){
        	throw new zza.zza_2("Overread allowed size end=" + end, paramParcel);
        }
        return new ContinueConnectRequest(versionCode, str, localIBinder);
    }

    //创建长度为paramInt的ContinueConnectRequest数组
    public ContinueConnectRequest[] newContinueConnectRequestArray(int paramInt)
    {
        return new ContinueConnectRequest[paramInt];
    }
}
