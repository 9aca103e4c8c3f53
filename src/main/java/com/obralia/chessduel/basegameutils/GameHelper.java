package com.obralia.chessduel.basegameutils;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * What the sign-in's connection hint carries: the invitation or the match the app was started
 * from (a notification), if any.
 */
public class GameHelper {
    private String invitationId;
    private TurnBasedMatch turnBasedMatch;

    void onConnected(Bundle connectionHint) {
        invitationId = connectionHint == null ? null : connectionHint.getString(Multiplayer.EXTRA_INVITATION);
        turnBasedMatch = connectionHint == null ? null
                : connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
    }

    public boolean hasInvitation() {
        return invitationId != null;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public boolean hasTurnBasedMatch() {
        return turnBasedMatch != null;
    }

    public TurnBasedMatch getTurnBasedMatch() {
        return turnBasedMatch;
    }
}
