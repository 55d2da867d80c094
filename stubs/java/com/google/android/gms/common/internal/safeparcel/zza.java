// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.internal.safeparcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Reads what {@link zzb} writes. */
public final class zza {
    static final int OBJECT_HEADER = 20293;

    private zza() {
    }

    /** Reads a field header. */
    public static int zzaa(Parcel p) {
        return p.readInt();
    }

    /** The field id of a header. */
    public static int zzbA(int header) {
        return header & 0xFFFF;
    }

    private static int size(Parcel p, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return p.readInt();
    }

    /** Reads an object header; returns the position where the object ends. */
    public static int zzab(Parcel p) {
        int header = zzaa(p);
        int size = size(p, header);
        int start = p.dataPosition();
        if (zzbA(header) != OBJECT_HEADER) {
            throw new zza_2("Expected object header. Got 0x" + Integer.toHexString(header), p);
        }
        int end = start + size;
        if (end < start || end > p.dataSize()) {
            throw new zza_2("Size read is invalid start=" + start + " end=" + end, p);
        }
        return end;
    }

    /** Skips a field. */
    public static void zzb(Parcel p, int header) {
        int size = size(p, header);
        p.setDataPosition(p.dataPosition() + size);
    }

    private static void expect(Parcel p, int header, int expected) {
        int size = size(p, header);
        if (size != expected) {
            throw new zza_2("Expected size " + expected + " got " + size, p);
        }
    }

    public static int zzg(Parcel p, int header) {
        expect(p, header, 4);
        return p.readInt();
    }

    public static boolean zzc(Parcel p, int header) {
        expect(p, header, 4);
        return p.readInt() != 0;
    }

    public static byte zze(Parcel p, int header) {
        expect(p, header, 4);
        return (byte) p.readInt();
    }

    public static long zzi(Parcel p, int header) {
        expect(p, header, 8);
        return p.readLong();
    }

    /** Reads a variable-size field with read, or returns null if it is empty. */
    private interface Reader<T> {
        T read(Parcel p);
    }

    private static <T> T variable(Parcel p, int header, Reader<T> reader) {
        int size = size(p, header);
        if (size == 0) {
            return null;
        }
        int start = p.dataPosition();
        T value = reader.read(p);
        p.setDataPosition(start + size);
        return value;
    }

    public static String zzo(Parcel p, int header) {
        return variable(p, header, Parcel::readString);
    }

    public static IBinder zzp(Parcel p, int header) {
        return variable(p, header, Parcel::readStrongBinder);
    }

    public static byte[] zzr(Parcel p, int header) {
        return variable(p, header, Parcel::createByteArray);
    }

    public static String[] zzA(Parcel p, int header) {
        return variable(p, header, Parcel::createStringArray);
    }

    public static ArrayList<String> zzC(Parcel p, int header) {
        return variable(p, header, Parcel::createStringArrayList);
    }

    public static <T extends Parcelable> T zza(Parcel p, int header, Parcelable.Creator<T> creator) {
        return variable(p, header, creator::createFromParcel);
    }

    public static <T> T[] zzb(Parcel p, int header, Parcelable.Creator<T> creator) {
        return variable(p, header, in -> in.createTypedArray(creator));
    }

    public static <T> ArrayList<T> zzc(Parcel p, int header, Parcelable.Creator<T> creator) {
        return variable(p, header, in -> in.createTypedArrayList(creator));
    }

    /** A parcel that does not hold what its headers say. */
    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel p) {
            super(message + " Parcel: pos=" + p.dataPosition() + " size=" + p.dataSize());
        }
    }
}
