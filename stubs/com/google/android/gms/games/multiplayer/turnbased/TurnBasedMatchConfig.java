// Stand-in for Google Play services: the players a new match invites (none: automatch).
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMatchConfig {
    final List<String> invitedPlayerIds = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final TurnBasedMatchConfig config = new TurnBasedMatchConfig();

        public Builder addInvitedPlayers(List<String> playerIds) {
            config.invitedPlayerIds.addAll(playerIds);
            return this;
        }

        /** Without invited players the stand-in server automatches anyway. */
        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        public TurnBasedMatchConfig build() {
            return config;
        }
    }
}
