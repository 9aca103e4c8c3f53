// Stand-in for Google Play services: a turn-based match as the signed-in player sees it (the turn
// status is that player's), handed out by the stand-in server and parcelable like the real one.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A concrete class built by a public constructor, whereas in Play services TurnBasedMatch is an
 * interface whose instances come only from the service.
 */
public class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;

    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final String matchId;
    private final String creatorId;
    private final int status;
    private final int turnStatus;
    private final byte[] data;
    private final boolean canRematch;
    private final ArrayList<Participant> participants;

    public TurnBasedMatch(String matchId, String creatorId, int status, int turnStatus, byte[] data,
                          boolean canRematch, ArrayList<Participant> participants) {
        this.matchId = matchId;
        this.creatorId = creatorId;
        this.status = status;
        this.turnStatus = turnStatus;
        this.data = data;
        this.canRematch = canRematch;
        this.participants = participants;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public int getStatus() {
        return status;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public byte[] getData() {
        return data;
    }

    public boolean canRematch() {
        return canRematch;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant participant : participants) {
            ids.add(participant.getParticipantId());
        }
        return ids;
    }

    public Participant getParticipant(String participantId) {
        for (Participant participant : participants) {
            if (participant.getParticipantId().equals(participantId)) {
                return participant;
            }
        }
        throw new IllegalStateException("Participant " + participantId + " is not in match " + matchId);
    }

    /** The participant id of a player, or null when the player is not in this match. */
    public String getParticipantId(String playerId) {
        for (Participant participant : participants) {
            if (participant.getPlayer().getPlayerId().equals(playerId)) {
                return participant.getParticipantId();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(matchId);
        out.writeString(creatorId);
        out.writeInt(status);
        out.writeInt(turnStatus);
        out.writeByteArray(data);
        out.writeInt(canRematch ? 1 : 0);
        out.writeInt(participants.size());
        for (Participant participant : participants) {
            // Only each participant's id, player id and display name are written, and the reader
            // rebuilds each participant from those three alone, so other participant state is lost
            // on the round trip; the real Play services match keeps its full participant data when
            // parcelled.
            out.writeString(participant.getParticipantId());
            out.writeString(participant.getPlayer().getPlayerId());
            out.writeString(participant.getDisplayName());
        }
    }

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel in) {
            String matchId = in.readString();
            String creatorId = in.readString();
            int status = in.readInt();
            int turnStatus = in.readInt();
            byte[] data = in.createByteArray();
            boolean canRematch = in.readInt() == 1;
            ArrayList<Participant> participants = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                String participantId = in.readString();
                participants.add(new Participant(participantId, new Player(in.readString(), in.readString())));
            }
            return new TurnBasedMatch(matchId, creatorId, status, turnStatus, data, canRematch, participants);
        }

        @Override
        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
