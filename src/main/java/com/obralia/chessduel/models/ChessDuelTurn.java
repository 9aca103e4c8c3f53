/*
 * Holds the shared state of one duel: an ordered list of mini-games (one per round, the newest
 * last), both players' scores at match start and end, and both players' app version codes. persist
 * turns this state into UTF-8 JSON bytes, with each mini-game stored as a Gson string under its
 * type name and tagged with its round number; unpersist rebuilds a turn from those bytes and
 * restores round order from those tags. The round queries all read the same gameData list, and
 * most of them treat its last entry as the current round. getPossibleGamesForRound picks the next
 * round's candidates from the types not yet played that both clients' versions support.
 */
package com.obralia.chessduel.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.helper.LogHelper;
import com.obralia.chessduel.models.minigames.BoardMemorizerGame;
import com.obralia.chessduel.models.minigames.CompareMaterialGame;
import com.obralia.chessduel.models.minigames.PieceLegalMovesGame;
import com.obralia.chessduel.models.minigames.PiecesAttackedGame;
import com.obralia.chessduel.models.minigames.PositionMemorizerGame;
import com.obralia.chessduel.models.minigames.SquareColorGame;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChessDuelTurn implements Serializable {
    public static final String TAG = "ChessDuelTurn";
    public static final int DEFAULT_ELO = 0;
    /**
     * One entry per round in play order, and the last entry is the current round. It is null until
     * initNewGame or unpersist fills it, and several methods here read it without a null check.
     */
    public LinkedList<MiniGame> gameData;

    /**
     * These keys are written by persist and read back by unpersist, so renaming them would stop
     * saved turns from loading their scores and versions.
     */
    private static final String score_Match_Creator_On_Match_Start = "score_Match_Creator_On_Match_Start";
    private static final String score_Match_Invitee_On_Match_Start = "score_Match_Invitee_On_Match_Start";
    private static final String score_Match_Creator_On_Match_End = "score_Match_Creator_On_Match_End";
    private static final String score_Match_Invitee_On_Match_End = "score_Match_Invitee_On_Match_End";

    private static final String app_version_match_creator = "app_version_match_creator";
    private static final String app_version_match_invitee = "app_version_match_invitee";

    /**
     * Map key that collects every non-Win, non-Draw result against the local participant in
     * getGameResultForParticipantId.
     */
    private final String OPPONENT = "OPPONENT";

    /**
     * Zero means "not set yet": isEloMatchStartSetForBothPlayers tests for it, and unpersist
     * leaves a field at zero when its key is absent.
     */
    private int scoreMatchCreatorOnMatchStart;
    private int scoreMatchInviteeOnMatchStart;
    private int scoreMatchCreatorOnMatchEnd;
    private int scoreMatchInviteeOnMatchEnd;

    /**
     * A value of 0 means unknown, and getPossibleGamesForRound then skips version filtering.
     */
    private int appVersionCodeMatchCreator;  // the app version of creator
    private int appVersionCodeMatchInvitee;  // the app version of invitee

    /**
     * Leaves gameData null and every number zero; unpersist builds on this empty state.
     */
    public ChessDuelTurn() {
    }

    /**
     * The round count is the list size, so it includes an unfinished current round; a null list is
     * caught as NullPointerException and counts as 0.
     */
    public int getCurrentRoundNumber() {
        try {
            return gameData.size();
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Debug text with one line per round (index, type, all-finished flag); returns an empty string
     * when gameData is null.
     */
    @Override
    public String toString() {
        String retString = "";
        if (gameData != null) {
            retString += "There are " + gameData.size() + " games";

            for (int i = 0; i < gameData.size(); i++) {
                MiniGame currentGame = gameData.get(i);
                retString += "\n" + i + ". " + currentGame.getMiniGameType().toString() + " - isFinished: " + currentGame.didAllPlayersFinish();
            }
        }
        return retString;
    }

    // calculate from local point of view, how the game went
    public GameResult getGameResultForParticipantId(String participantId) {

        // Only two counters exist: wins for the participant and defeats credited to OPPONENT.
        // Draws and any other result add to neither. Example: Win, Defeat, Draw gives 1 to 1, so
        // the match is a Draw.
        HashMap<String, Integer> results = new HashMap<String, Integer>();
        results.put(participantId, 0);
        results.put(OPPONENT, 0);

        for (MiniGame game : gameData) {
            GameResult gameResult = game.getGameResultForParticipant(participantId);
            if (gameResult == GameResult.Win)
                results.put(participantId, results.get(participantId) + 1);
            else if (gameResult == GameResult.Defeat)
                results.put(OPPONENT, results.get(OPPONENT) + 1);
        }

        if (results.get(participantId) > results.get(OPPONENT)) {
            return GameResult.Win;
        } else if (results.get(participantId) < results.get(OPPONENT))
            return GameResult.Defeat;
        else
            return GameResult.Draw;
    }

    // get a specific MiniGame from the turn
    public MiniGame getMiniGame(MiniGameType miniGameType) {
        // Linear scan returning the first round of that type, or null; since persist keys rounds
        // by type name, a type is expected at most once.
        for (MiniGame miniGame : this.gameData) {
            if (miniGame.getMiniGameType() == miniGameType) {
                return miniGame;
            }
        }
        return null;
    }

    /**
     * A match is over only when it has exactly three rounds and all players finished the last one;
     * for example, two finished rounds still return false. isLastGameFinished returns false for a
     * null or empty list.
     */
    public boolean isGameFinished() {
        if (isLastGameFinished() && gameData.size() == 3)
            return true;
        else
            return false;
    }

    public boolean didPlayerSeeResultAlready() {
        // With no list or just one round there is no earlier round, so this returns true at once.
        if (gameData == null || gameData.size() <= 1)
            return true;
        else {
            // Index of the round before the current one; with 3 rounds this is 1, the second
            // round.
            int indexLastCompletedGame = gameData.size() - 2;

            boolean isLastMiniGameFinished = gameData.get(indexLastCompletedGame).didAllPlayersFinish();
            boolean isCurrentMinigameNotYetStarted;
            // A null current game counts as not started.
            if (getCurrentMiniGame() != null && getCurrentMiniGame().isAlreadyStarted())
                isCurrentMinigameNotYetStarted = false;
            else
                isCurrentMinigameNotYetStarted = true;
            // True only when the previous round is done by everyone and the current one has not
            // begun, for example round 2 finished and round 3 not yet started.
            return isLastMiniGameFinished && isCurrentMinigameNotYetStarted;
        }
    }

    public MiniGame getCurrentMiniGame() {
        try {
            if (gameData != null) {
                // getLast throws on an empty list; the catch below turns that into null, as it
                // does for a null list.
                return gameData.getLast();
            } else
                return null;
        } catch (Exception e) {
            return null;
        }
    }

    public MiniGame getLastCompletedMiniGame() {
        if (gameData != null) {
            // Walks from the newest round backwards, so it returns the most recent fully finished
            // round even when the current one is still open.
            for (int i = gameData.size() - 1; i >= 0; i--) {
                if (gameData.get(i).didAllPlayersFinish()) {
                    return gameData.get(i);
                }
            }
        }
        return null;
    }

    public void setResultForCurrentMiniGame(MiniGame miniGame) {
        // Replaces the current (last) round in place; on an empty list the index is -1 and set
        // throws.
        gameData.set(gameData.size() - 1, miniGame);
    }

    public void setCurrentMiniGamePause(long timeLeftInMillis) {
        // Marks the current round as paused and stores the time left; needs at least one round,
        // since getLast throws on an empty list.
        gameData.getLast().setDidLastUserPause(true);
        gameData.getLast().setTimeAfterPauseInMillis(timeLeftInMillis);
    }

    public boolean isLastGameFinished() {
        try {
            // A null or empty list throws here and is reported as not finished.
            return gameData.getLast().didAllPlayersFinish();
        } catch (Exception e) {
            return false;
        }
    }

    public MiniGame getLastMiniGameIfCompleted() {
        // Same as getCurrentMiniGame, but it yields null unless all players finished that round.
        if (gameData != null && gameData.size() > 0 && gameData.getLast().didAllPlayersFinish())
            return gameData.getLast();
        else
            return null;
    }

    /**
     * Builds a mini-game of the requested type, lets it set itself up, and appends it as the new
     * current round, creating the list on first use. SquareColorGame is set up without the
     * context. A type not matched here adds nothing.
     */
    public void initNewGame(Context context, MiniGameType miniGameType) {
        // Each branch creates the list only if it is still null, so a new round never discards
        // earlier rounds.
        if (miniGameType == MiniGameType.BoardMemorizer) {
            BoardMemorizerGame newBoardMemorizerGame = new BoardMemorizerGame();
            newBoardMemorizerGame.initNewGame(context);
            if (gameData == null)
                gameData = new LinkedList<MiniGame>();
            gameData.addLast(newBoardMemorizerGame);
        } else if (miniGameType == MiniGameType.SquareColor) {
            SquareColorGame newSquareColorGame = new SquareColorGame();
            newSquareColorGame.initNewGame();
            if (gameData == null)
                gameData = new LinkedList<MiniGame>();
            gameData.addLast(newSquareColorGame);
        } else if (miniGameType == MiniGameType.PositionMemorizer) {
            PositionMemorizerGame newPositionMemorizerGame = new PositionMemorizerGame();
            newPositionMemorizerGame.initNewGame(context);
            if (gameData == null)
                gameData = new LinkedList<MiniGame>();
            gameData.addLast(newPositionMemorizerGame);
        } else if (miniGameType == MiniGameType.CompareMaterial) {
            CompareMaterialGame newCompareMaterialGame = new CompareMaterialGame();
            newCompareMaterialGame.initNewGame(context);
            if (gameData == null)
                gameData = new LinkedList<MiniGame>();
            gameData.addLast(newCompareMaterialGame);
        } else if (miniGameType == MiniGameType.PieceLegalMoves) {
            PieceLegalMovesGame newPieceLegalMovesGame = new PieceLegalMovesGame();
            newPieceLegalMovesGame.initNewGame(context);
            if (gameData == null)
                gameData = new LinkedList<MiniGame>();
            gameData.addLast(newPieceLegalMovesGame);
        } else if (miniGameType == MiniGameType.PiecesAttacked) {
            PiecesAttackedGame newPiecesAttackedGame = new PiecesAttackedGame();
            newPiecesAttackedGame.initNewGame(context);
            if (gameData == null)
                gameData = new LinkedList<MiniGame>();
            gameData.addLast(newPiecesAttackedGame);
        }
    }

    public byte[] persist() {
        // Exceptions below are only printed, so a partly built object is still serialized and
        // returned.
        JSONObject retVal = new JSONObject();

        try {
            if (gameData != null) {
                // Games are written under their type name as key, so two rounds of the same type
                // would leave only the later one in the output.
                for (int i = 0; i < gameData.size(); i++) {
                    MiniGame currentGame = gameData.get(i);

                    // we set the number of round, which is important for sorting again during unpersist
                    currentGame.setNumberOfRound(i + 1);
                    if (currentGame != null) {
                        // Each game is nested as a JSON string, not as an object; unpersist reads
                        // it back with getString.
                        retVal.put(currentGame.getMiniGameType().toString(), new Gson().toJson(currentGame));
                    }
                }
            }
            // Scores and versions are always written, zeros included.
            retVal.put(score_Match_Creator_On_Match_Start, scoreMatchCreatorOnMatchStart);
            retVal.put(score_Match_Invitee_On_Match_Start, scoreMatchInviteeOnMatchStart);
            retVal.put(score_Match_Creator_On_Match_End, scoreMatchCreatorOnMatchEnd);
            retVal.put(score_Match_Invitee_On_Match_End, scoreMatchInviteeOnMatchEnd);

            retVal.put(app_version_match_creator, appVersionCodeMatchCreator);
            retVal.put(app_version_match_invitee, appVersionCodeMatchInvitee);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String toRetString = retVal.toString();
        Log.d(TAG, "==== PERSISTING\n" + toRetString);
        // Log output only; the returned bytes do not depend on it.
        LogHelper.log("eloMatch", eloValuesToString());
        LogHelper.log("eloMatch", "-----------------------");
        // UTF-8 here matches the decoding in unpersist.
        return toRetString.getBytes(Charset.forName("UTF-8"));
    }

    public String eloValuesToString() {
        return "EloCreatorStart:" + scoreMatchCreatorOnMatchStart + " EloCreatorEnd:" + scoreMatchCreatorOnMatchEnd + " EloInviteeStart:" + scoreMatchInviteeOnMatchStart + " EloInviteeEnde:" + scoreMatchInviteeOnMatchEnd;
    }

    /**
     * Null input gives a fresh turn whose gameData stays null. Any other input gives a non-null,
     * possibly empty list. An unsupported encoding returns null. A JSON error returns whatever was
     * read before it.
     */
    public static ChessDuelTurn unpersist(byte[] byteArray) {
        ChessDuelTurn retVal;
        if (byteArray == null) {
            Log.d(TAG, "Empty array---possible bug.");
            retVal = new ChessDuelTurn();
        } else {
            String contents = null;
            try {
                contents = new String(byteArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            Log.d(TAG, "====UNPERSIST \n" + contents);
            retVal = new ChessDuelTurn();
            // Always true for a new instance, so the list is created here.
            if (retVal.gameData == null)
                retVal.gameData = new LinkedList<MiniGame>();

            try {
                JSONObject jsonRoot = new JSONObject(contents);
                HashMap<Integer, MiniGame> minigamesWithRoundNumber = new HashMap<Integer, MiniGame>();

                // Tries every known type as a key, so keys for types this client does not know are
                // ignored.
                for (MiniGameType miniGameType : MiniGameType.values()) {
                    if (jsonRoot.has(miniGameType.toString())) {
                        // The concrete class comes from miniGameType.getClass, so Gson rebuilds
                        // the right subclass and not just MiniGame.
                        MiniGame newGameData = (MiniGame) new Gson().fromJson(
                                jsonRoot.getString(miniGameType.toString()), miniGameType.getClass(miniGameType.getValue()));
                        // Rounds sharing a round number overwrite each other here, so only one
                        // survives.
                        minigamesWithRoundNumber.put(newGameData.getNumberOfRound(), newGameData);
                    }
                }

                // sort the round numbers and insert the games in that order into gameData
                List<Integer> keys = new ArrayList<Integer>(minigamesWithRoundNumber.keySet());
                // Example: games stored with rounds 3, 1, 2 are sorted to 1, 2, 3, so gameData's
                // last entry is again the newest round.
                Collections.sort(keys);
                for (int i = 0; i < keys.size(); i++) {
                    retVal.gameData.add(minigamesWithRoundNumber.get(keys.get(i)));
                }

                // A missing key leaves the field at zero, which the rest of the class treats as
                // unset.
                if (jsonRoot.has(score_Match_Creator_On_Match_Start)) {
                    retVal.scoreMatchCreatorOnMatchStart = jsonRoot.getInt(score_Match_Creator_On_Match_Start);
                }
                if (jsonRoot.has(score_Match_Invitee_On_Match_Start)) {
                    retVal.scoreMatchInviteeOnMatchStart = jsonRoot.getInt(score_Match_Invitee_On_Match_Start);
                }
                if (jsonRoot.has(score_Match_Creator_On_Match_End)) {
                    retVal.scoreMatchCreatorOnMatchEnd = jsonRoot.getInt(score_Match_Creator_On_Match_End);
                }
                if (jsonRoot.has(score_Match_Invitee_On_Match_End)) {
                    retVal.scoreMatchInviteeOnMatchEnd = jsonRoot.getInt(score_Match_Invitee_On_Match_End);
                }
                if (jsonRoot.has(app_version_match_creator)) {
                    retVal.appVersionCodeMatchCreator = jsonRoot.getInt(app_version_match_creator);
                }
                if (jsonRoot.has(app_version_match_invitee)) {
                    retVal.appVersionCodeMatchInvitee = jsonRoot.getInt(app_version_match_invitee);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    // considering older versions clients which might see a game which was introduced only later
    public LinkedList<MiniGameType> getPossibleGamesForRound() {
        LinkedList<MiniGameType> possibleGames = new LinkedList<MiniGameType>();
        possibleGames.addAll(Arrays.asList(MiniGameType.values()));

        if (gameData != null) {
            // Filtering by version runs only when both codes are known and they differ; equal
            // versions support the same types.
            if (appVersionCodeMatchCreator != 0 && appVersionCodeMatchInvitee != 0 && appVersionCodeMatchCreator != appVersionCodeMatchInvitee) {
                int minAppVersionCode = Math.min(appVersionCodeMatchCreator, appVersionCodeMatchInvitee);
                for (MiniGameType miniGameType : MiniGameType.values()) {
                    if (miniGameType.getAppVersionCodeGameWasIntroduced() > minAppVersionCode) {
                        possibleGames.remove(miniGameType);
                    }
                }
            }
            // remove drops one occurrence, which is enough because the list held each type once.
            for (MiniGame currentGame : gameData) {
                // we remove this currentGame from possible next currentGame
                possibleGames.remove(currentGame.getMiniGameType());
            }
        } else {
            // Without any rounds, the result is only the types introduced at version code 1,
            // whatever versions are stored.
            LinkedList<MiniGameType> allowedMiniGames = new LinkedList<MiniGameType>();
            for (MiniGameType miniGameType : possibleGames)
                if (miniGameType.getAppVersionCodeGameWasIntroduced() == 1)
                    allowedMiniGames.add(miniGameType);
            possibleGames = allowedMiniGames;
        }
        return possibleGames;
    }

    /**
     * Both start scores must be non-zero, so a real score of 0 counts as not set.
     */
    public boolean isEloMatchStartSetForBothPlayers() {
        if (scoreMatchCreatorOnMatchStart != 0 && scoreMatchInviteeOnMatchStart != 0)
            return true;
        else
            return false;
    }

    public int getScoreMatchCreatorOnMatchStart() {
        return scoreMatchCreatorOnMatchStart;
    }

    public void setScoreMatchCreatorOnMatchStart(int scoreMatchCreatorOnMatchStart) {
        this.scoreMatchCreatorOnMatchStart = scoreMatchCreatorOnMatchStart;
    }

    public int getScoreMatchInviteeOnMatchStart() {
        return scoreMatchInviteeOnMatchStart;
    }

    public void setScoreMatchInviteeOnMatchStart(int scoreMatchInviteeOnMatchStart) {
        this.scoreMatchInviteeOnMatchStart = scoreMatchInviteeOnMatchStart;
    }

    public int getScoreMatchCreatorOnMatchEnd() {
        return scoreMatchCreatorOnMatchEnd;
    }

    public void setScoreMatchCreatorOnMatchEnd(int scoreMatchCreatorOnMatchEnd) {
        this.scoreMatchCreatorOnMatchEnd = scoreMatchCreatorOnMatchEnd;
    }

    public int getScoreMatchInviteeOnMatchEnd() {
        return scoreMatchInviteeOnMatchEnd;
    }

    public void setScoreMatchInviteeOnMatchEnd(int scoreMatchInviteeOnMatchEnd) {
        this.scoreMatchInviteeOnMatchEnd = scoreMatchInviteeOnMatchEnd;
    }

    public int getAppVersionCodeMatchCreator() {
        return appVersionCodeMatchCreator;
    }

    public void setAppVersionCodeMatchCreator(int appVersionCodeMatchCreator) {
        this.appVersionCodeMatchCreator = appVersionCodeMatchCreator;
    }

    public int getAppVersionCodeMatchInvitee() {
        return appVersionCodeMatchInvitee;
    }

    public void setAppVersionCodeMatchInvitee(int appVersionCodeMatchInvitee) {
        this.appVersionCodeMatchInvitee = appVersionCodeMatchInvitee;
    }
}
