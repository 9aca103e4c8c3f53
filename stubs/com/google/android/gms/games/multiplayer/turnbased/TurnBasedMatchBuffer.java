// Stand-in for Google Play services: a list of loaded matches.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.List;

public class TurnBasedMatchBuffer {
    private final List<TurnBasedMatch> matches;

    public TurnBasedMatchBuffer(List<TurnBasedMatch> matches) {
        this.matches = matches;
    }

    public int getCount() {
        return matches.size();
    }

    public TurnBasedMatch get(int position) {
        return matches.get(position);
    }
}
