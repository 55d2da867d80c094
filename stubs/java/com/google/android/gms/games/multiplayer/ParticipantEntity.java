// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;
import com.google.android.gms.games.PlayerEntity;

/** Holds the values it was built with. */
public class ParticipantEntity {
    private final int versionCode;
    private final String participantId;
    private final String displayName;
    private final Uri iconImageUri;
    private final Uri hiResImageUri;
    private final int status;
    private final String clientAddress;
    private final boolean connectedToRoom;
    private final PlayerEntity player;
    private final int capabilities;
    private final ParticipantResult result;
    private final String iconImageUrl;
    private final String hiResImageUrl;

    public ParticipantEntity(int versionCode, String participantId, String displayName, Uri iconImageUri, Uri hiResImageUri, int status, String clientAddress, boolean connectedToRoom, PlayerEntity player, int capabilities, ParticipantResult result, String iconImageUrl, String hiResImageUrl) {
        this.versionCode = versionCode;
        this.participantId = participantId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
        this.hiResImageUri = hiResImageUri;
        this.status = status;
        this.clientAddress = clientAddress;
        this.connectedToRoom = connectedToRoom;
        this.player = player;
        this.capabilities = capabilities;
        this.result = result;
        this.iconImageUrl = iconImageUrl;
        this.hiResImageUrl = hiResImageUrl;
    }

    public String ι() {
        return participantId;
    }

    public int ˈ() {
        return versionCode;
    }

    public String ᐝ() {
        return displayName;
    }

    public Uri ʻ() {
        return iconImageUri;
    }

    public Uri ʽ() {
        return hiResImageUri;
    }

    public int ˊ() {
        return status;
    }

    public String ˋ() {
        return clientAddress;
    }

    public boolean ˏ() {
        return connectedToRoom;
    }

    public PlayerEntity ʾ() {
        return player;
    }

    public int ˎ() {
        return capabilities;
    }

    public ParticipantResult ʿ() {
        return result;
    }

    public String ʼ() {
        return iconImageUrl;
    }

    public String ͺ() {
        return hiResImageUrl;
    }
}
