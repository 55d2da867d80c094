/*
 * Converts ParticipantEntity to and from an Android Parcel as tagged entries. writeParticipant
 * stores twelve accessor values under ids 1 to 12, plus one under id 1000. readParticipant reads
 * the entries back into locals by id, in any order, and passes them to the ParticipantEntity
 * constructor. The Parcelable.Creator callbacks delegate to the read and array helpers. Each id
 * must mean the same constructor argument on both sides, or values land in the wrong fields.
 */
package app.chat;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.multiplayer.ParticipantEntity;
import com.google.android.gms.games.multiplayer.ParticipantResult;

public class ParticipantEntityCreator implements Parcelable.Creator {
    public static void writeParticipant(ParticipantEntity participant, Parcel dest, int flags) {
        int start = zzb.zzac(dest);
        zzb.zza(dest, 1, participant.ι(), false);
        // Id 1000 is written right after id 1; the reader does not depend on this order because it
        // dispatches on each entry's id.
        zzb.zzc(dest, 1000, participant.ˈ());
        zzb.zza(dest, 2, participant.ᐝ(), false);
        // flags travels with the nested objects under ids 3, 4, 8 and 10, which the reader
        // rebuilds through Uri.CREATOR, PlayerEntity.CREATOR and ParticipantResult.CREATOR.
        zzb.zza(dest, 3, participant.ʻ(), flags, false);
        zzb.zza(dest, 4, participant.ʽ(), flags, false);
        zzb.zzc(dest, 5, participant.ˊ());
        zzb.zza(dest, 6, participant.ˋ(), false);
        zzb.zza(dest, 7, participant.ˏ());
        zzb.zza(dest, 8, participant.ʾ(), flags, false);
        zzb.zzc(dest, 9, participant.ˎ());
        zzb.zza(dest, 10, participant.ʿ(), flags, false);
        zzb.zza(dest, 11, participant.ʼ(), false);
        zzb.zza(dest, 12, participant.ͺ(), false);
        zzb.zzH(dest, start);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParticipant(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newParticipantArray(size);
    }

    public ParticipantEntity readParticipant(Parcel parcel) {
        // Every local starts at null, 0 or false, so an id missing from the parcel reaches the
        // constructor as that default.
        int version = 0;
        int end = zza.zzab(parcel);
        String id = null;
        String displayName = null;
        Uri iconUri = null;
        Uri hiResUri = null;
        int status = 0;
        String address = null;
        boolean connected = false;
        PlayerEntity player = null;
        int capabilities = 0;
        ParticipantResult result = null;
        String iconUrl = null;
        String hiResUrl = null;
        while (parcel.dataPosition() < end) {
            int header = zza.zzaa(parcel);
            // The id from zza.zzbA picks the local to fill; if an id appears twice, the later
            // value wins.
            switch (zza.zzbA(header)) {
                case 1:
                    id = zza.zzo(parcel, header);
                    break;
                case 2:
                    displayName = zza.zzo(parcel, header);
                    break;
                case 3:
                    iconUri = zza.zza(parcel, header, Uri.CREATOR);
                    break;
                case 4:
                    hiResUri = zza.zza(parcel, header, Uri.CREATOR);
                    break;
                case 5:
                    status = zza.zzg(parcel, header);
                    break;
                case 6:
                    address = zza.zzo(parcel, header);
                    break;
                case 7:
                    connected = zza.zzc(parcel, header);
                    break;
                case 8:
                    player = zza.zza(parcel, header, PlayerEntity.CREATOR);
                    break;
                case 9:
                    capabilities = zza.zzg(parcel, header);
                    break;
                case 10:
                    result = zza.zza(parcel, header, ParticipantResult.CREATOR);
                    break;
                case 11:
                    iconUrl = zza.zzo(parcel, header);
                    break;
                case 12:
                    hiResUrl = zza.zzo(parcel, header);
                    break;
                case 1000:
                    version = zza.zzg(parcel, header);
                    break;
                // Ids not listed go to zza.zzb with their header and leave every local unchanged.
                default:
                    zza.zzb(parcel, header);
                    break;
            }
        }
        // Reading must end exactly at end; ending past it throws zza.zza_2 carrying end and the
        // parcel.
        if (parcel.dataPosition() == end) {
            return new ParticipantEntity(version, id, displayName, iconUri, hiResUri, status, address, connected, player, capabilities, result, iconUrl, hiResUrl);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    /**
     * Returns an array of the requested size with every slot null, for newArray.
     */
    public ParticipantEntity[] newParticipantArray(int i) {
        return new ParticipantEntity[i];
    }
}
