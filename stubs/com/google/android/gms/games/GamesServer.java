// Stand-in for the Google Play games server: one in-process, in-memory server shared by every
// client of the process, so two players can play one match in one run. The roster comes from the
// system property "gms.roster" (id:Display Name pairs, comma separated; default two players) and
// the signed-in player from "gms.player" (a roster id; default the first). Turn-based matches,
// invitations, saved games, leaderboard scores and achievements are kept per player.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesServer {
    public static final String PROPERTY_PLAYER = "gms.player";
    public static final String PROPERTY_ROSTER = "gms.roster";

    private static GamesServer instance;

    private final Map<String, Player> roster = new LinkedHashMap<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    private final Map<String, OnInvitationReceivedListener> invitationListeners = new HashMap<>();
    private final Map<String, byte[]> snapshots = new HashMap<>();
    private final Map<String, Map<String, Long>> leaderboards = new HashMap<>();
    private final Map<String, Set<String>> achievements = new HashMap<>();

    /** Server side of a match; clients get a TurnBasedMatch as their player sees it. */
    private static class Match {
        String matchId;
        String creatorId;
        int status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
        byte[] data;
        String pendingParticipantId;
        String rematchId;
        final List<Participant> participants = new ArrayList<>();
        final Set<String> invited = new HashSet<>();
        final Set<String> dismissed = new HashSet<>();
        final Set<String> finishConfirmed = new HashSet<>();
    }

    public static synchronized GamesServer get() {
        if (instance == null) {
            instance = new GamesServer();
        }
        return instance;
    }

    /** Forgets every match, score and saved game (a new server). */
    public static synchronized void reset() {
        instance = null;
    }

    private GamesServer() {
        for (String entry : System.getProperty(PROPERTY_ROSTER, "alice:Alice,bob:Bob").split(",")) {
            String[] idAndName = entry.split(":", 2);
            roster.put(idAndName[0].trim(), new Player(idAndName[0].trim(), idAndName[idAndName.length - 1].trim()));
        }
    }

    /** The player the setting names, or null when the roster has no such player. */
    public synchronized Player signIn() {
        return roster.get(System.getProperty(PROPERTY_PLAYER, roster.keySet().iterator().next()));
    }

    // ---- turn-based matches

    public synchronized TurnBasedMatch createMatch(String playerId, List<String> invitedPlayerIds) {
        Match match = new Match();
        // Ids come from the count of stored matches, so they run match_1, match_2 and so on,
        // unlike the service's opaque ids.
        match.matchId = "match_" + (matches.size() + 1);
        addParticipant(match, roster.get(playerId));
        match.creatorId = match.participants.get(0).getParticipantId();
        match.pendingParticipantId = match.creatorId;
        if (invitedPlayerIds != null && !invitedPlayerIds.isEmpty()) {
            for (String invitedId : invitedPlayerIds) {
                Participant participant = addParticipant(match, roster.get(invitedId));
                match.invited.add(participant.getParticipantId());
            }
        } else {
            // Automatch pairs the creator with another player of the roster.
            for (Player other : roster.values()) {
                if (!other.getPlayerId().equals(playerId)) {
                    addParticipant(match, other);
                    break;
                }
            }
            if (match.participants.size() < 2) {
                match.status = TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING;
            }
        }
        matches.put(match.matchId, match);
        return view(match, playerId);
    }

    private Participant addParticipant(Match match, Player player) {
        if (player == null) {
            throw new IllegalArgumentException("No such player in the roster");
        }
        Participant participant = new Participant("p_" + (match.participants.size() + 1), player);
        match.participants.add(participant);
        return participant;
    }

    private void deliverInvitation(final Match match, String playerId) {
        final OnInvitationReceivedListener listener = invitationListeners.get(playerId);
        if (listener != null) {
            final Invitation invitation = new Invitation(match.matchId, participant(match, match.creatorId));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInvitationReceived(invitation);
                }
            });
        }
    }

    /** Status code of the call, or OK; the match is then changed. */
    public synchronized int acceptInvitation(String playerId, String matchId) {
        Match match = matches.get(matchId);
        String pid = participantIdOf(match, playerId);
        if (match == null || pid == null || !match.invited.contains(pid)) {
            return GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION;
        }
        match.invited.remove(pid);
        return GamesStatusCodes.STATUS_OK;
    }

    public synchronized void dismissInvitation(String playerId, String matchId) {
        Match match = matches.get(matchId);
        String pid = participantIdOf(match, playerId);
        if (pid != null) {
            match.dismissed.add(pid);
        }
    }

    public synchronized int takeTurn(String playerId, String matchId, byte[] data, String pendingParticipantId) {
        Match match = matches.get(matchId);
        int check = checkMyTurn(match, playerId);
        if (check != GamesStatusCodes.STATUS_OK) {
            return check;
        }
        if (participant(match, pendingParticipantId) == null) {
            return GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION;
        }
        boolean firstTurn = match.data == null;
        match.data = data;
        match.pendingParticipantId = pendingParticipantId;
        if (firstTurn) {
            // Invitations go out with the creator's first turn.
            for (String invitedPid : match.invited) {
                deliverInvitation(match, participant(match, invitedPid).getPlayer().getPlayerId());
            }
        }
        return GamesStatusCodes.STATUS_OK;
    }

    /** Ends a match the player has the turn in, or confirms one the opponent ended. */
    public synchronized int finishMatch(String playerId, String matchId, byte[] data) {
        Match match = matches.get(matchId);
        String pid = participantIdOf(match, playerId);
        if (match != null && match.status == TurnBasedMatch.MATCH_STATUS_COMPLETE && pid != null) {
            match.finishConfirmed.add(pid);
            return GamesStatusCodes.STATUS_OK;
        }
        int check = checkMyTurn(match, playerId);
        if (check != GamesStatusCodes.STATUS_OK) {
            return check;
        }
        match.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
        if (data != null) {
            match.data = data;
        }
        match.finishConfirmed.add(pid);
        return GamesStatusCodes.STATUS_OK;
    }

    public synchronized int cancelMatch(String playerId, String matchId) {
        Match match = matches.get(matchId);
        if (participantIdOf(match, playerId) == null) {
            return GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION;
        }
        if (match.status != TurnBasedMatch.MATCH_STATUS_ACTIVE
                && match.status != TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING) {
            return GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
        }
        match.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
        return GamesStatusCodes.STATUS_OK;
    }

    /** A new match with the same players, created by the caller; null when it can't be made. */
    public synchronized TurnBasedMatch rematch(String playerId, String matchId) {
        Match old = matches.get(matchId);
        if (participantIdOf(old, playerId) == null || old.status != TurnBasedMatch.MATCH_STATUS_COMPLETE
                || old.rematchId != null) {
            return null;
        }
        List<String> others = new ArrayList<>();
        for (Participant participant : old.participants) {
            if (!participant.getPlayer().getPlayerId().equals(playerId)) {
                others.add(participant.getPlayer().getPlayerId());
            }
        }
        TurnBasedMatch rematch = createMatch(playerId, others);
        old.rematchId = rematch.getMatchId();
        return rematch;
    }

    /** The player's matches whose turn status for that player is one of the given ones. */
    public synchronized List<TurnBasedMatch> loadMatches(String playerId, int turnStatus) {
        List<TurnBasedMatch> result = new ArrayList<>();
        for (Match match : matches.values()) {
            String pid = participantIdOf(match, playerId);
            boolean invitationSent = match.data != null || !match.invited.contains(pid);
            if (pid != null && invitationSent && !match.dismissed.contains(pid) && turnStatus(match, pid) == turnStatus) {
                result.add(view(match, playerId));
            }
        }
        return result;
    }

    public synchronized TurnBasedMatch getMatch(String playerId, String matchId) {
        Match match = matches.get(matchId);
        return participantIdOf(match, playerId) == null ? null : view(match, playerId);
    }

    private int checkMyTurn(Match match, String playerId) {
        String pid = participantIdOf(match, playerId);
        if (pid == null) {
            return GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION;
        }
        if (match.status != TurnBasedMatch.MATCH_STATUS_ACTIVE && match.status != TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING) {
            return GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
        }
        if (!pid.equals(match.pendingParticipantId) || match.invited.contains(pid)) {
            return GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION;
        }
        return GamesStatusCodes.STATUS_OK;
    }

    private int turnStatus(Match match, String pid) {
        if (match.status == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            // The opponent's finish waits for this player to confirm it.
            return match.finishConfirmed.contains(pid) ? TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE
                    : TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
        }
        if (match.status == TurnBasedMatch.MATCH_STATUS_CANCELED || match.status == TurnBasedMatch.MATCH_STATUS_EXPIRED) {
            return TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
        }
        if (match.invited.contains(pid)) {
            return TurnBasedMatch.MATCH_TURN_STATUS_INVITED;
        }
        return pid.equals(match.pendingParticipantId) ? TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN
                : TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
    }

    private TurnBasedMatch view(Match match, String playerId) {
        return new TurnBasedMatch(match.matchId, match.creatorId, match.status,
                turnStatus(match, participantIdOf(match, playerId)),
                match.data == null ? null : match.data.clone(),
                match.status == TurnBasedMatch.MATCH_STATUS_COMPLETE && match.rematchId == null,
                new ArrayList<>(match.participants));
    }

    private static Participant participant(Match match, String participantId) {
        for (Participant participant : match.participants) {
            if (participant.getParticipantId().equals(participantId)) {
                return participant;
            }
        }
        return null;
    }

    private static String participantIdOf(Match match, String playerId) {
        if (match != null) {
            for (Participant participant : match.participants) {
                if (participant.getPlayer().getPlayerId().equals(playerId)) {
                    return participant.getParticipantId();
                }
            }
        }
        return null;
    }

    public synchronized void registerInvitationListener(String playerId, OnInvitationReceivedListener listener) {
        invitationListeners.put(playerId, listener);
    }

    public synchronized void unregisterInvitationListener(String playerId) {
        invitationListeners.remove(playerId);
    }

    // ---- saved games, leaderboards, achievements

    public synchronized byte[] loadSnapshot(String playerId, String name) {
        byte[] data = snapshots.get(playerId + "/" + name);
        return data == null ? null : data.clone();
    }

    public synchronized void writeSnapshot(String playerId, String name, byte[] data) {
        snapshots.put(playerId + "/" + name, data.clone());
    }

    public synchronized boolean deleteSnapshot(String playerId, String name) {
        return snapshots.remove(playerId + "/" + name) != null;
    }

    /** A leaderboard keeps each player's best score. */
    public synchronized void submitScore(String playerId, String leaderboardId, long score) {
        Map<String, Long> scores = leaderboards.computeIfAbsent(leaderboardId, k -> new HashMap<>());
        Long best = scores.get(playerId);
        if (best == null || score > best) {
            scores.put(playerId, score);
        }
    }

    public synchronized Long getScore(String playerId, String leaderboardId) {
        Map<String, Long> scores = leaderboards.get(leaderboardId);
        return scores == null ? null : scores.get(playerId);
    }

    /** 1 + the number of players with a better score. */
    public synchronized long getRank(String leaderboardId, long score) {
        long rank = 1;
        for (long other : leaderboards.get(leaderboardId).values()) {
            if (other > score) {
                rank++;
            }
        }
        return rank;
    }

    public synchronized void unlockAchievement(String playerId, String achievementId) {
        achievements.computeIfAbsent(playerId, k -> new HashSet<>()).add(achievementId);
    }

    public synchronized boolean isUnlocked(String playerId, String achievementId) {
        return achievements.containsKey(playerId) && achievements.get(playerId).contains(achievementId);
    }
}
