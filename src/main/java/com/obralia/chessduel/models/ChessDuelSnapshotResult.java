package com.obralia.chessduel.models;

import com.google.android.gms.common.api.Result;

// a result from a snapshot-open on google play games
public interface ChessDuelSnapshotResult extends Result {

    /**
     * result is a plain int code; its meaning is set by the implementer.
     */
    void onResultReceived(int result);

    /**
     * Lets a missing snapshot be handled apart from an ordinary result code.
     */
    void onSnapshotDoesNotExist();
}
