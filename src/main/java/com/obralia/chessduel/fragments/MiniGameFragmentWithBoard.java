/*
 * Adds a chessboard to the timed mini game and moves each element through the states
 * PresentingGame, UserSolvingGame and Evaluation. InitTask loads the mini game and the current
 * element in the background and builds the board position from the element data. On the main
 * thread it then sets the first state, calls initUI and starts or resumes the clock. After each
 * answer, changeMiniGameState saves the result and sets the board's touch and evaluation modes.
 * When an element is done, it advances indexElementaryGames and reruns InitTask, or finishes the
 * game. Type-specific UI is reached through miniGameFragmentInterface.
 */
package com.obralia.chessduel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameState;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.views.Chessboard;

public class MiniGameFragmentWithBoard extends MiniGameFragment {
    protected Chessboard chessboard;

    protected GamePosition currentPosition;
    protected GameColorMode gameColorMode;
    protected ElementaryGame elementaryGame;
    protected MiniGameState currentGameState;
    protected TextView tvProgress;
    protected TextView tvCurrentField;
    protected TextView tvAboveChessboard;
    /**
     * OnlyWhite and OnlyBlack force one side. BlackAndWhite flips the board on each call made
     * while solving and shows the new perspective, for example from a white view to black with a
     * Black notice.
     */
    protected void setViewAccordingToGameColorMode() {
        if (isAdded()) {
            if (gameColorMode == GameColorMode.OnlyWhite && !chessboard.isWhiteView()) {
                setViewToWhite();
            } else if (gameColorMode == GameColorMode.OnlyBlack && chessboard.isWhiteView()) {
                setViewToBlack();
            } else if (gameColorMode == GameColorMode.BlackAndWhite && currentGameState == MiniGameState.UserSolvingGame) {
                if (chessboard.isWhiteView()) {
                    setViewToBlack();
                    listener.showCroutonPerspective(ChessColor.Black);
                } else {
                    setViewToWhite();
                    listener.showCroutonPerspective(ChessColor.White);
                }
            }
        }
    }

    // is called after evaluation of solving one minigame element
    protected void changeMiniGameState(MiniGameResultElementar result) {
        // Stays null for types handled by no branch, such as SquareColor. Then no handler below
        // runs and the stored state becomes null.
        MiniGameState newGameState = null;
        // BoardMemorizer always stays in solving and saves each result as soon as it arrives.
        if (miniGameType == MiniGameType.BoardMemorizer) {
            newGameState = MiniGameState.UserSolvingGame;
            if (result != null) {
                saveElementaryResult(result);
            }
        }

        // PositionMemorizer cycles through Presenting, Solving and Evaluation, then back to
        // Presenting. Reaching Presenting means the element is done.
        if (miniGameType == MiniGameType.PositionMemorizer) {
            switch (currentGameState) {
                case PresentingGame:
                    newGameState = MiniGameState.UserSolvingGame;
                    break;
                case UserSolvingGame:
                    newGameState = MiniGameState.Evaluation;
                    break;
                case Evaluation:
                    newGameState = MiniGameState.PresentingGame;
                    break;
            }
        } else if (miniGameType == MiniGameType.PiecesAttacked || miniGameType == MiniGameType.PieceLegalMoves || miniGameType == MiniGameType.CompareMaterial) {
            // These types switch between two states. Going from Evaluation back to Solving means
            // the next element must be loaded.
            if (currentGameState == MiniGameState.UserSolvingGame) {
                newGameState = MiniGameState.Evaluation;
            } else if (currentGameState == MiniGameState.Evaluation) {
                newGameState = MiniGameState.UserSolvingGame;
            }
        }

        if (newGameState == MiniGameState.PresentingGame) {
            // switch to next element
            handleElementaryGameFinished();
        } else if (newGameState == MiniGameState.UserSolvingGame) {
            // prepare user solves game
            if (miniGameType == MiniGameType.PositionMemorizer) {
                // The clock stops while the position is rebuilt and is hidden. The next InitTask
                // resumes it from millisLeft.
                pauseTimer();
                chessboard.setUserTestMode(true);
                chessboard.setInEvaluationMode(false);
                chessboard.setIgnoreTouch(false);
                // Solving is set first, so that a BlackAndWhite game flips the board here.
                currentGameState = newGameState;
                setViewAccordingToGameColorMode();
                tvTime.setVisibility(View.GONE);
                tvHintGame.setText(R.string.rebuild_position_click);
            } else if (miniGameType == MiniGameType.BoardMemorizer) {
            } else { // next element must be loaded
                handleElementaryGameFinished();
            }
        } else if (newGameState == MiniGameState.Evaluation) {

            // Touch is locked and the board shows the evaluation. The clock is already paused from
            // the solving step.
            if (miniGameType == MiniGameType.PositionMemorizer) {
                if (result != null ) {
                    saveElementaryResult(result);
                }
                chessboard.setIgnoreTouch(true);
                chessboard.setInEvaluationMode(true);
                chessboard.setUserTestMode(false);
                tvHintGame.setText("");
            } else if (miniGameType == MiniGameType.PiecesAttacked || miniGameType == MiniGameType.PieceLegalMoves || miniGameType == MiniGameType.CompareMaterial) {
                pauseTimer();
                if (result != null ) {
                    saveElementaryResult(result);
                }
                chessboard.setIgnoreTouch(true);
            }
            if (isAdded()) {
                miniGameFragmentInterface.showEvaluationUI();
            }
        }
        // Apart from the flip above, the state is stored only after the handlers above run, so
        // they still see the previous currentGameState.
        currentGameState = newGameState;
    }

    /**
     * In demo mode the game offers a replay. Otherwise it loads the next element, and after the
     * last one it finishes without quit or timeout, so the results stay as recorded.
     */
    private void handleElementaryGameFinished() {
        if (isDemoMode) { // exit demo mode after demo
            finishDemo();
        } else { // start next game element or finish
            if (indexElementaryGames < miniGame.getElementaryGames().size() - 1) {
                indexElementaryGames++;
                new InitTask().execute();
            } else {
                onGameFinished(false, false);
            }
        }
    }

    protected void finishDemo() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder
                .setTitle(R.string.demo_finished)
                .setMessage(R.string.time_to_play_real);
        alertDialogBuilder
                .setNegativeButton(R.string.exit_demo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                listener.onBackPressed();
                            }
                        })
                .setPositiveButton(R.string.play_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the demo list makes getMiniGameElements start an empty one for
                        // the replay.
                        demoData = null;
                        new InitTask().execute();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRunOutOfTime() {
        didRunOutOfTime = true;
        if (isAdded()) {
            chessboard.setColorUserChoseAsMiniGameResult(ChessColor.None);
            chessboard.setInEvaluationMode(true);
            chessboard.setIgnoreTouch(true);
            chessboard.setIsUserRight(false);
        }
        onGameFinished(false, true);
    }

    /**
     * Resets the board for the current element. After a pause, BoardMemorizer and SquareColor
     * restart at element 0. Others continue at the count of answered elements: 3 correct and 1
     * wrong give index 4, shown as 5/N.
     */
    protected void initUI() {
        if (isAdded()) {
            chessboard.setShowCoordinates(false);
            chessboard.setIgnoreTouch(true);
            chessboard.setColorUserChoseAsMiniGameResult(ChessColor.None);
            chessboard.setInEvaluationMode(false);
            setViewAccordingToGameColorMode();
            chessboard.initFields(miniGameType, currentPosition);
            if (!isDemoMode) {
                if (miniGame.didLastUserPause()) {
                    if (miniGameType == MiniGameType.BoardMemorizer || miniGameType == MiniGameType.SquareColor) {
                        // these minigames start their elementary games from the beginning
                        indexElementaryGames = 0;
                    } else {
                        Point result = getResultOfAlreadyPlayedElements(); // continue at previous game
                        indexElementaryGames = result.x + result.y;
                    }
                }
                startTime = System.currentTimeMillis();
            } else {
                indexElementaryGames = 0;
                tvTime.setVisibility(View.GONE);
            }
            // When no mini game is loaded, as can happen in demo mode, a NullPointerException
            // falls back to a single-element count such as 1/1.
            try {
                tvProgress.setText((indexElementaryGames + 1) + "/" + miniGame.getElementaryGames().size());
            } catch (NullPointerException e) {
                tvProgress.setText((indexElementaryGames + 1) + "/1");
            }
            miniGameFragmentInterface.initUIMiniGameSpecific();
            listener.hideProgressDialog();
        }
    }

    protected void setViewToWhite() {
        chessboard.setWhiteView(true);
    }

    protected void setViewToBlack() {
        chessboard.setWhiteView(false);
    }

    /**
     * doInBackground runs off the main thread and only prepares data. The pre and post steps run
     * on the main thread and touch the UI.
     */
    public class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            listener.showProgressDialog(getContext().getString(R.string.init_game));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A demo gets an empty element that the subclass fills. gameColorMode is left
            // unchanged in demo mode.
            if (isDemoMode) {
                elementaryGame = new ElementaryGame();
                miniGameFragmentInterface.initDemoGame();
            } else {
                setMiniGame();
                elementaryGame = getCurrentElementaryGame();
                gameColorMode = elementaryGame.getGameColorMode();
            }
            // Builds the position from the demo list or from the current element's data, whichever
            // getMiniGameElements returns.
            currentPosition = new GamePosition().getPositionByMiniGameElements(getContext(), getMiniGameElements()); // passes miniGameElements in minigame fragment
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // If the fragment has left its activity meanwhile, no state is set and the clock is
            // not started.
            if(isAdded()) {
                currentGameState = MiniGameState.UserSolvingGame;
                if (miniGameType == MiniGameType.PositionMemorizer) {
                    currentGameState = MiniGameState.PresentingGame;
                }
                initUI();
                // Runs after initUI. A paused clock continues from millisLeft, and a first start
                // uses the level time.
                resumeTimer();
            }
        }
    }



}
