// Stand-in for Google Play services: the players a new match invites (none: automatch).
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMatchConfig {
    final List<String> invitedPlayerIds = new ArrayList<>();
    Bundle autoMatchCriteria;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final TurnBasedMatchConfig config = new TurnBasedMatchConfig();

        public Builder addInvitedPlayers(List<String> playerIds) {
            config.invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            config.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return config;
        }
    }
}
