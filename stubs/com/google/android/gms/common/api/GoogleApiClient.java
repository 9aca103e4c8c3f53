// Stand-in for Google Play services' client: signs in at once as the player that the system
// property "gms.player" names (see GamesServer), and fails when it names no player of the roster.
// The activity's launch extras are the connection hint (an invitation or match notification).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.Player;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionFailed();
    }

    private final Activity activity;
    private final ConnectionCallbacks callbacks;
    private Player player;
    private boolean connecting;

    public GoogleApiClient(Activity activity, ConnectionCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connecting || isConnected()) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                player = GamesServer.get().signIn();
                if (player == null) {
                    callbacks.onConnectionFailed();
                } else {
                    callbacks.onConnected(activity.getIntent().getExtras());
                }
            }
        });
    }

    public void disconnect() {
        player = null;
    }

    public boolean isConnected() {
        return player != null;
    }

    public Player getPlayer() {
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return player;
    }
}
