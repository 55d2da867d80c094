// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.internal.safeparcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes a safe parcel: an object header, then each field as a header ((size << 16) | id, or
 * 0xFFFF in the size half followed by the size) and its value. {@link zza} reads it back.
 */
public final class zzb {
    private zzb() {
    }

    private static void writeHeader(Parcel p, int id, int size) {
        if (size >= 0xFFFF) {
            p.writeInt(0xFFFF0000 | id);
            p.writeInt(size);
        } else {
            p.writeInt((size << 16) | id);
        }
    }

    private static int begin(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    /** Starts an object; returns the position {@link #zzH} closes. */
    public static int zzac(Parcel p) {
        return begin(p, zza.OBJECT_HEADER);
    }

    /** Closes an object or field begun at start by writing its size. */
    public static void zzH(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    public static void zzc(Parcel p, int id, int value) {
        writeHeader(p, id, 4);
        p.writeInt(value);
    }

    public static void zza(Parcel p, int id, boolean value) {
        writeHeader(p, id, 4);
        p.writeInt(value ? 1 : 0);
    }

    public static void zza(Parcel p, int id, byte value) {
        writeHeader(p, id, 4);
        p.writeInt(value);
    }

    public static void zza(Parcel p, int id, long value) {
        writeHeader(p, id, 8);
        p.writeLong(value);
    }

    private static boolean writeNull(Parcel p, int id, Object value, boolean writeNull) {
        if (value != null) {
            return false;
        }
        if (writeNull) {
            writeHeader(p, id, 0);
        }
        return true;
    }

    public static void zza(Parcel p, int id, String value, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeString(value);
            zzH(p, start);
        }
    }

    public static void zza(Parcel p, int id, String[] value, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeStringArray(value);
            zzH(p, start);
        }
    }

    public static void zza(Parcel p, int id, byte[] value, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeByteArray(value);
            zzH(p, start);
        }
    }

    public static void zza(Parcel p, int id, IBinder value, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeStrongBinder(value);
            zzH(p, start);
        }
    }

    public static void zza(Parcel p, int id, Parcelable value, int flags, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            value.writeToParcel(p, flags);
            zzH(p, start);
        }
    }

    public static <T extends Parcelable> void zza(Parcel p, int id, T[] value, int flags, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeTypedArray(value, flags);
            zzH(p, start);
        }
    }

    public static <T extends Parcelable> void zzc(Parcel p, int id, List<T> value, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeTypedList(value);
            zzH(p, start);
        }
    }

    public static void zzb(Parcel p, int id, List<String> value, boolean writeNull) {
        if (!writeNull(p, id, value, writeNull)) {
            int start = begin(p, id);
            p.writeStringList(value);
            zzH(p, start);
        }
    }
}
