// Stand-in for Google Play services: a signed-in player of the stand-in's roster (GamesServer).
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The roster has no avatars. */
    public Uri getIconImageUri() {
        return null;
    }
}
