/*
 * Runs a timed mini game inside a fragment and keeps its answers on the current elementary game.
 * It reads demo mode and the mini game type from its arguments, and fetches the matching MiniGame
 * and match data from the host activity through the listener. A CountDownTimer drives the
 * on-screen clock, and pausing hands the remaining millis to the listener. A later resume restarts
 * the clock from that value, or from the level time when it has not run yet. When the clock
 * expires or the user quits, onGameFinished counts unanswered questions as wrong and passes the
 * mini game back to the listener.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.helper.GameHelper;
import com.obralia.chessduel.helper.LogHelper;
import com.obralia.chessduel.interfaces.MiniGameFragmentInterface;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.models.minigames.BoardMemorizerGame;
import com.obralia.chessduel.models.minigames.CompareMaterialGame;
import com.obralia.chessduel.models.minigames.PieceLegalMovesGame;
import com.obralia.chessduel.models.minigames.PiecesAttackedGame;
import com.obralia.chessduel.models.minigames.PositionMemorizerGame;
import com.obralia.chessduel.models.minigames.SquareColorGame;

import java.util.LinkedList;

/**
 * A super class for MiniGame fragments with an interface
 */
public class MiniGameFragment extends ChessDuelFragment {
    /**
     * Being static, one value is shared by every instance of this class and its subclasses, and
     * getNameTag returns it.
     */
    protected static String TAG;
    protected static final String ARG_IS_DEMO_MODE = "ARG_IS_DEMO_MODE";

    /**
     * Each startTimer call replaces it. onGameFinished cancels it with no null check, so a timer
     * must have been started before a game can finish.
     */
    public CountDownTimer timer;
    /**
     * Updated on each tick while the fragment is added. Zero means the clock has not ticked, which
     * resumeTimer treats as a fresh start.
     */
    long millisLeft;
    protected long startTime;

    protected TextView tvTime;
    protected ImageButton btnNext;
    protected RelativeLayout rlChoosePiece;

    protected OnFragmentInteractionListener listener;
    public boolean isDemoMode;
    protected MiniGame miniGame;
    protected MiniGameType miniGameType;
    /**
     * Whole seconds only, so the fraction is dropped: 45300 ms stored after a pause becomes 45 s
     * and the timer restarts with 45000 ms.
     */
    private long secondsForLevel;
    protected RelativeLayout parentLayout;
    protected TextView tvHintGame;

    public interface OnFragmentInteractionListener {
        void showProgressDialog(String message);
        void hideProgressDialog();
        void onMiniGameFinished(MiniGame miniGame, boolean didUserQuit);
        void onMiniGamePaused(MiniGame miniGame, long millisLeft);
        MiniGame getCurrentMiniGame();
        CompareMaterialGame getCompareMaterialGame();
        BoardMemorizerGame getBoardMemoGame();
        PositionMemorizerGame getPositionMemoGame();
        SquareColorGame getSquareColorGame();
        PiecesAttackedGame getPiecesAttackedGame();
        PieceLegalMovesGame getPieceLegalMovesGame();
        String getMyParticipantId(TurnBasedMatch match);
        TurnBasedMatch getCurrentMatch();
        void showCroutonPerspective(ChessColor colorOfLastMove);
        void onBackPressed();
        void hideAppBarLayout();
        void onMiniGameWithEvaluationNext();
    }
    protected MiniGameFragmentInterface miniGameFragmentInterface;
    protected int indexElementaryGames;
    protected LinkedList<MiniGameElement> demoData;
    protected boolean didRunOutOfTime = false;
    /**
     * Holds the clock colour from before the last three seconds turned it red, so onFinish can
     * restore it.
     */
    protected int currentTextViewColor;

    public MiniGameFragment() {
        // Required empty public constructor
    }

    /**
     * By default a timeout ends the game as out of time and not quit, so every unanswered element
     * is counted wrong.
     */
    public void onRunOutOfTime() {
        onGameFinished(false, true);
    }

    /**
     * Cancelling keeps millisLeft at its last tick value, so resumeTimer can continue from there.
     * The flag is set even when no timer exists.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.cancel();
        }
        isTimerPaused = true;
    }

    /**
     * A paused clock restarts from millisLeft. A clock that has not run (millisLeft 0) starts only
     * in a real game. In every other case nothing starts, and the flag is always cleared.
     */
    public void resumeTimer() {
        if (isTimerPaused) {
            startTimer(millisLeft);
        } else {
            if (millisLeft == 0 && !isDemoMode) {
                // A mini game that was paused earlier resumes with the time stored at that pause;
                // otherwise it gets the full level time.
                if (listener.getCurrentMiniGame().didLastUserPause()) {
                    secondsForLevel = listener.getCurrentMiniGame().getTimeAfterPauseInMillis() / 1000;
                    LogHelper.log("MiniGameFragment onCreate() - game was paused: " + secondsForLevel + "s left");
                } else {
                    secondsForLevel = GameHelper.getMiniGameTime(miniGameType) / 1000;
                }
                startTimer(secondsForLevel * 1000);
            }
        }
        isTimerPaused = false;
    }

    boolean isTimerPaused = false;

    /**
     * Chooses the listener getter that matches miniGameType. Any other type leaves miniGame
     * unchanged.
     */
    public void setMiniGame() {
        if (miniGameType == MiniGameType.PieceLegalMoves) {
            miniGame = listener.getPieceLegalMovesGame();
        } else if (miniGameType == MiniGameType.CompareMaterial) {
            miniGame = listener.getCompareMaterialGame();
        } else if (miniGameType == MiniGameType.BoardMemorizer) {
            miniGame = listener.getBoardMemoGame();
        } else if (miniGameType == MiniGameType.PositionMemorizer) {
            miniGame = listener.getPositionMemoGame();
        } else if (miniGameType == MiniGameType.SquareColor) {
            miniGame = listener.getSquareColorGame();
        } else if (miniGameType == MiniGameType.PiecesAttacked) {
            miniGame = listener.getPiecesAttackedGame();
        }
    }

    /**
     * Demo results are discarded. A result is also dropped silently when getCurrentElementaryGame
     * returns null, for example when the index is past the end of the list.
     */
    public void saveElementaryResult(MiniGameResultElementar result) {
        if (!isDemoMode) {
            LogHelper.log("time", "Saving result - time: " + result.getTimeInMillis() + "ms");
            ElementaryGame currentElementaryGame = getCurrentElementaryGame();
            if (currentElementaryGame != null) {
                currentElementaryGame.addResult(result);
            }
        }
    }

    /**
     * Unlike saveElementaryResult, there is no demo or null check here, so a missing current
     * element throws.
     */
    public void addResult(MiniGameResultElementar result) {
        getCurrentElementaryGame().addResult(result);
    }

    /**
     * Demo mode creates one list lazily and keeps it until demoData is reset. Otherwise it returns
     * the current element's data list, which throws when there is no current element.
     */
    public LinkedList<MiniGameElement> getMiniGameElements() {
        LinkedList<MiniGameElement> data;
        if (isDemoMode) {
            if (demoData == null) {
                demoData = new LinkedList<>();
            }
            data = demoData;
        } else {
            data = getCurrentElementaryGame().getDataList();
        }
        return data;
    }

    /**
     * Any exception, such as a null miniGame or an index out of range, yields null instead of
     * propagating.
     */
    public ElementaryGame getCurrentElementaryGame() {
        ElementaryGame el = null;
        try {
            el = miniGame.getElementaryGames().get(indexElementaryGames);
        } catch (Exception e) {}
        return el;
    }

    @Override
    public void onPause() {
        // Only an unfinished real game reports a pause. The listener is taken from the activity
        // again because onDetach sets it to null.
        if (!didFinish && !isDemoMode) { // adapt minigame
            pauseTimer();
            if (listener == null) {
                listener  = (OnFragmentInteractionListener) getActivity();
            }
            if (listener != null) {
                listener.onMiniGamePaused(miniGame, millisLeft);
            }
        }
        super.onPause();
    }

    /**
     * Derives the time spent on the current element as the level total, cut to whole seconds,
     * minus the times already recorded minus the time still left. Example: 60000 total, 20000
     * recorded and 25000 left give 15000 ms.
     */
    public long getTimeCurrentMiniGameElementInMillis() {
        long totalTime = GameHelper.getMiniGameTime(miniGameType);
        long totalSecondsForLevel = totalTime / 1000;
        long alreadyPassedTime = getMillisMiniGameElementsSummedUp();
        long timeForCurrentGameElement = totalSecondsForLevel * 1000 - (alreadyPassedTime + millisLeft);
        return timeForCurrentGameElement;
    }

    /**
     * Adds up this player's recorded time over all elements. An element whose lookup throws
     * NullPointerException, as when it has no result for the player, adds nothing.
     */
    long getMillisMiniGameElementsSummedUp() {
        long time = 0;
        for (ElementaryGame elementaryGame : miniGame.getElementaryGames()) {
            try {
                time = time + elementaryGame.getResultForPlayer(listener.getMyParticipantId(listener.getCurrentMatch())).getTimeInMillis();
            } catch (NullPointerException e) {}
        }
        return time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isDemoMode = getArguments().getBoolean(ARG_IS_DEMO_MODE);
            miniGameType = (MiniGameType) getArguments().getSerializable(Constants.MINIGAME_TYPE);
        }
        // onAttach runs before onCreate, so the listener is already set here.
        listener.hideAppBarLayout();
    }

    void startTimer(long millisToRun) {
        // Ticks every 100 ms. Views are touched only while the fragment is added.
        timer = new CountDownTimer(millisToRun, 100) {
            public void onTick(long millisUntilFinished) {
                if (isAdded()) {
                    millisLeft = millisUntilFinished;
                    // Seconds get +1 so the display rounds up, carrying into the minutes. Example:
                    // 2500 ms shows 00:03 and 59950 ms 01:00. Any minus sign is stripped from the
                    // text.
                    tvTime.setText(String.format("%02d:%02d", (millisLeft / 1000 + 1) / 60, ((millisLeft / 1000 + 1) % 60)).replace("-", ""));
                    // During the last three seconds the clock is shown in bold red.
                    if (millisLeft <= 3000) {
                        // The colour before the first red tick is kept for onFinish.
                        if (tvTime.getCurrentTextColor() != getResources().getColor(R.color.red_signal)) {
                            currentTextViewColor = tvTime.getCurrentTextColor();
                        }
                        tvTime.setTextColor(getResources().getColor(R.color.red_signal));
                        tvTime.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            }

            // The view reset depends on isAdded, but onRunOutOfTime runs in every case, even after
            // the fragment has left its activity.
            public void onFinish() {
                if (isAdded()) {
                    tvTime.setText("00:00");
                    tvTime.setTextColor(currentTextViewColor);
                    tvTime.setTypeface(Typeface.DEFAULT);
                }
                MiniGameFragment.this.onRunOutOfTime();
            }
        };
        timer.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener fails at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // onPause and onGameFinished fall back to getActivity() when they find the listener null.
        listener = null;
    }

    /**
     * x holds the correct count and y the wrong count, summed over elements. The first element
     * without a result throws and ends the loop, keeping the sums so far. The subclass uses x + y
     * as the element at which to resume.
     */
    public Point getResultOfAlreadyPlayedElements() {
        int solved = 0;
        int wrong = 0;
        String playerId = listener.getMyParticipantId(listener.getCurrentMatch());
        try {
            for (ElementaryGame game : miniGame.getElementaryGames()) {
                wrong += game.getResultForPlayer(playerId).getWrongSolved();
                solved += game.getResultForPlayer(playerId).getCorrectSolved();
            }
        } catch (NullPointerException e) {}
        return new Point(solved, wrong);
    }

    /**
     * Completes results after a quit or timeout. An element with no result gets one with the full
     * mini game time, 0 correct and all elements wrong. A partial result gets its unanswered
     * elements added to wrong, and its time overwritten with the full total.
     */
    public void addResultsForNotFinishedElementaryGames() {
        long miniGameTimeInMilis = getTotalTimeForMiniGame(miniGameType);
        for (ElementaryGame game : miniGame.getElementaryGames()) {
            MiniGameResultElementar result = game.getResultForPlayer(listener.getMyParticipantId(listener.getCurrentMatch()));
            int elementsToSolve = 0;
            // The number of questions each element holds depends on the type. Any type not listed
            // gets 0, so nothing is added for it.
            if (miniGameType == MiniGameType.BoardMemorizer) {
                elementsToSolve = 20;
            } else if (miniGameType == MiniGameType.SquareColor) {
                elementsToSolve = 20;
            } else if (miniGameType == MiniGameType.PositionMemorizer) {
                elementsToSolve = 12;
            } else if (miniGameType == MiniGameType.PiecesAttacked) {
                elementsToSolve = game.getAttackedFields().size();
            } else if (miniGameType == MiniGameType.CompareMaterial || miniGameType == MiniGameType.PieceLegalMoves) {
                elementsToSolve = 1;
            }
            // wrong or not yet solved means wrong!
            if (result == null) {
                game.addResult(new MiniGameResultElementar(listener.getMyParticipantId(listener.getCurrentMatch()),
                        miniGameTimeInMilis, 0, elementsToSolve));
            } else { // some questions were answered
                // Example: SquareColor with 14 answered gives 20 - 14 = 6 extra wrong. At 20 or
                // more answered, wrong stays unchanged.
                int unsolved = elementsToSolve - result.getNumberOfSolvedElements();
                if (unsolved > 0) {
                    result.setWrongSolved(result.getWrongSolved() + unsolved); // add wrong
                }
                result.setTimeInMillis(miniGameTimeInMilis); // set total time
                game.setResultForPlayer(result);
            }
        }
    }

    /**
     * Every type listed gets 60000 ms, and any other type gets -1.
     */
    public long getTotalTimeForMiniGame(MiniGameType type) {
        long result;
        if (type == MiniGameType.CompareMaterial || type == MiniGameType.PiecesAttacked || type == MiniGameType.PieceLegalMoves) {
            result = 1 * 60 * 1000;
        } else if (type == MiniGameType.BoardMemorizer || type == MiniGameType.SquareColor) {
            result = 1 * 60 * 1000;
        } else if (type == MiniGameType.PositionMemorizer) {
            result = 1 * 60 * 1000;
        } else {
            result = -1; // not yet defined
        }
        return result;
    }

    /**
     * Set once the game ends, so a later onPause no longer reports a pause.
     */
    boolean didFinish = false;
    // if the user quits or runs out of time, the not finished elements are counted wrong
    public void onGameFinished(boolean userQuits, boolean outOfTime) {
        didFinish = true;
        timer.cancel();
        if (listener == null) {
            listener  = (OnFragmentInteractionListener) getActivity();
        }
        if (listener != null) {
            // Clearing the pause flag means resumeTimer and initUI no longer treat this mini game
            // as a resumed one.
            listener.getCurrentMiniGame().setDidLastUserPause(false);
            String playerId = listener.getMyParticipantId(listener.getCurrentMatch());
            LogHelper.log("Game", "MiniGame finished by " + playerId);
            LogHelper.log("Game", miniGame.resultsToString());
            // A normal finish keeps the results exactly as recorded. Only a quit or timeout fills
            // in the missing answers.
            if (outOfTime || userQuits) {
                addResultsForNotFinishedElementaryGames();
            }
            LogHelper.log("Game", miniGame.resultsToString());
            listener.onMiniGameFinished(miniGame, userQuits);
        }
    }

    @Override
    public String getNameTag() {
        return TAG;
    }
}
