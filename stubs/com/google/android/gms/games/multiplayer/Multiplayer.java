// Stand-in for Google Play services: the extras the host's match screens answer with.
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    String EXTRA_TURN_BASED_MATCH = "turn_based_match";
    String EXTRA_INVITATION = "invitation";
}
