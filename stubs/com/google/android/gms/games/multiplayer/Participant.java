// Stand-in for Google Play services: a player's seat in one match.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
    private final String participantId;
    private final Player player;

    public Participant(String participantId, Player player) {
        this.participantId = participantId;
        this.player = player;
    }

    public String getParticipantId() {
        return participantId;
    }

    public Player getPlayer() {
        return player;
    }

    public String getDisplayName() {
        // Null player throws; Play services still gives a name.
        return player.getDisplayName();
    }
}
