package app.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.nearby.bootstrap.Device;
import com.google.android.gms.nearby.bootstrap.request.ConnectRequest;

public class ConnectRequestCreator implements Parcelable.Creator
{
	//将ConnectRequest序列化到parcel中
    public static void writeConnectRequest(ConnectRequest paramConnectRequest, Parcel paramParcel, int paramInt)
    {
        // Opens the object header. The zzH call at the end closes it, so every field write must
        // sit between the two calls.
        int header = zzb.zzac(paramParcel);
        //写入id为1的Device
        zzb.zza(paramParcel, 1, paramConnectRequest.ˊ(), paramInt, false);
        //int写到parcel中
        zzb.zzc(paramParcel, 1000, paramConnectRequest.ˊ);
        //写入id为2的String
        zzb.zza(paramParcel, 2, paramConnectRequest.ˋ(), false);
        //写入id为3的String
        zzb.zza(paramParcel, 3, paramConnectRequest.ˎ(), false);
        //写入id为4的IBinder
        zzb.zza(paramParcel, 4, paramConnectRequest.ʼ(), false);
        //写入id为5的IBinder
        zzb.zza(paramParcel, 5, paramConnectRequest.ʽ(), false);
        //写入id为6的IBinder
        zzb.zza(paramParcel, 6, paramConnectRequest.ͺ(), false);
        //byte写到parcel中
        zzb.zza(paramParcel, 7, paramConnectRequest.ˏ());
        //long写到parcel中
        zzb.zza(paramParcel, 8, paramConnectRequest.ᐝ());
        //写入id为9的String
        zzb.zza(paramParcel, 9, paramConnectRequest.ʻ(), false);
        // Must stay last. It closes the header from zzac, and any field written after it falls
        // outside the object.
        zzb.zzH(paramParcel, header);
    }

    @Override
    public Object createFromParcel(Parcel paramParcel)
    {
        return readConnectRequest(paramParcel);
    }

    @Override
    public Object[] newArray(int paramInt)
    {
        return newConnectRequestArray(paramInt);
    }

    //将parcel中保存的数据映射成一个new ConnectRequest
    public ConnectRequest readConnectRequest(Parcel paramParcel)
    {
        // end marks where this object's data stops. The loop below must not read past it.
        int end = zza.zzab(paramParcel);
        // Fields missing from the parcel keep these defaults: 0 for numbers and null for objects.
        int versionCode = 0;
        Device localDevice = null;
        String string2 = null;
        String string3 = null;
        byte byteValue = 0;
        long longValue = 0L;
        String string9 = null;
        IBinder binder4 = null;
        IBinder binder5 = null;
        IBinder binder6 = null;
        // Fields may arrive in any order. Each header picks its case by id, and these ids must
        // match those used in writeConnectRequest.
        while (paramParcel.dataPosition() < end) {
            int fieldHeader = zza.zzaa(paramParcel);
            switch (zza.zzbA(fieldHeader)) {
                case 1:
                	//读取id为1的Device
                    localDevice = zza.zza(paramParcel, fieldHeader, Device.CREATOR);
                    break;
                case 2:
                	//读取id为2的String
                    string2 = zza.zzo(paramParcel, fieldHeader);
                    break;
                case 3:
                	//读取id为3的String
                    string3 = zza.zzo(paramParcel, fieldHeader);
                    break;
                case 4:
                	//读取id为4的IBinder
                    binder4 = zza.zzp(paramParcel, fieldHeader);
                    break;
                case 5:
                	//读取id为5的IBinder
                    binder5 = zza.zzp(paramParcel, fieldHeader);
                    break;
                case 6:
                	//读取id为6的IBinder
                    binder6 = zza.zzp(paramParcel, fieldHeader);
                    break;
                case 7:
                	//读取id为7的byte
                    byteValue = zza.zze(paramParcel, fieldHeader);
                    break;
                case 8:
                	//读取id为8的long
                    longValue = zza.zzi(paramParcel, fieldHeader);
                    break;
                case 9:
                	//读取id为9的String
                    string9 = zza.zzo(paramParcel, fieldHeader);
                    break;
                // Id 1000 carries the version code as an int.
                case 1000:
                    versionCode = zza.zzg(paramParcel, fieldHeader);
                    break;
                // Any other id is passed to zza.zzb instead of ending the read.
                default:
                    zza.zzb(paramParcel, fieldHeader);
            }
        }

        // Finishing past end means a field read more than its share. This throws instead of
        // returning a partly read request.
        if (paramParcel.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, paramParcel);
        }
        //new 一个ConnectRequest
        return new ConnectRequest(versionCode, localDevice, string2, string3, byteValue, longValue, string9, binder4, binder5, binder6);
    }

    //创建长度为paramInt的ConnectRequest数组
    public ConnectRequest[] newConnectRequestArray(int paramInt)
    {
        return new ConnectRequest[paramInt];
    }
}
