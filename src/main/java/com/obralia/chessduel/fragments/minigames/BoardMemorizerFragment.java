/*
 * Runs a memory drill in which each mini game element names a board square and a perspective
 * color, and the player must tap that square. Each tap locks the board, records a correct or wrong
 * result, and plays a feedback animation whose end unlocks the board and moves to the next
 * element. After the last element, a demo calls finishDemo and a real game calls onGameFinished.
 * indexOnFields, correctAnswers and wrongAnswers hold the progress. When a paused game is resumed,
 * they are rebuilt from the results of elements already played. The class registers itself as the
 * base class's MiniGameFragmentInterface, which declares initDemoGame, initUIMiniGameSpecific and
 * showEvaluationUI.
 */
package com.obralia.chessduel.fragments.minigames;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MiniGameFragmentWithBoard;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.interfaces.MiniGameFragmentInterface;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.views.Chessboard;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class BoardMemorizerFragment extends MiniGameFragmentWithBoard implements OnChessboardInteractionListener, MiniGameFragmentInterface {
    public final static String TAG = "BoardMemorizerFragment";

    /**
     * Length of the text feedback animation. The board shake on a wrong answer uses 200 less,
     * which is 400 ms.
     */
    public final static long ANIMATION_DURATION_IN_MILLIS = 600;

    /**
     * Position in getMiniGameElements of the element currently asked. The two counters count
     * answers given and are restored on resume.
     */
    int indexOnFields = 0;
    int correctAnswers = 0;
    int wrongAnswers = 0;

    public BoardMemorizerFragment() {
    }

    public static BoardMemorizerFragment newInstance(boolean isDemoMode) {
        BoardMemorizerFragment fragment = new BoardMemorizerFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, MiniGameType.BoardMemorizer);
        args.putBoolean(ARG_IS_DEMO_MODE, isDemoMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG on the base class is static, so this sets it for the class as a whole, not only for
        // this instance. Both assignments happen before InitTask starts, so the task already sees
        // this fragment's tag and interface.
        MiniGameFragmentWithBoard.TAG = TAG;
        miniGameFragmentInterface = this;
        new InitTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_board_memorizer, container, false);

        tvHintGame = (TextView) rootView.findViewById(R.id.tvHintGame);
        chessboard = (Chessboard) rootView.findViewById(R.id.chessboard);
        tvCurrentField = (TextView) rootView.findViewById(R.id.tvCurrentField);
        tvProgress = (TextView) rootView.findViewById(R.id.tvProgress);
        tvTime = (TextView) rootView.findViewById(R.id.tvTime);

        if (!isDemoMode) {
            //show timer only in regular mode
            tvTime.setVisibility(View.VISIBLE);
        }

        chessboard.setChessboardListener(this);

        return rootView;
    }


    @Override
    protected void setViewAccordingToGameColorMode() {
        ChessColor previousColor = null;
        // The previous color exists only from the second element on, and a perspective crouton
        // appears only when the color changes. For example, the demo sequence Black, White, Black
        // shows a crouton at the second and third elements.
        if (indexOnFields > 0) {
            previousColor = getMiniGameElements().get(indexOnFields - 1).getColor();
        }
        ChessColor color = getMiniGameElements().get(indexOnFields).getColor();

        // Any color other than White or Black leaves the view as it is.
        if (color == ChessColor.White) {
            setViewToWhite();
        } else if (color == ChessColor.Black) {
            setViewToBlack();
        }

        if (previousColor != null && previousColor != color) {
            listener.showCroutonPerspective(color);
        }
    }

    @Override
    public void onSquareClicked(BoardField boardField) {
        // Touch stays off until the feedback animation ends, so the same element cannot be
        // answered twice.
        chessboard.setIgnoreTouch(true);
        boolean isCorrect = false;
        try {
            // The tapped square is compared by identity with the element's square. An index past
            // the list throws, and that throw is caught below.
            if (boardField == getMiniGameElements().get(indexOnFields).getSquare()) {
                isCorrect = true;
            }

            // The original text color is saved so it can be restored after the green or red
            // feedback.
            final int textColor = tvCurrentField.getCurrentTextColor();

            MiniGameResultElementar miniGameResultElementar = null;
            // In demo mode no participant result is built, and changeMiniGameState receives null.
            if(!isDemoMode) {
                 miniGameResultElementar = new MiniGameResultElementar(listener.getMyParticipantId(listener.getCurrentMatch()), getTimeCurrentMiniGameElementInMillis(), isCorrect);
            }
            // The result is passed on before the counters change and before the animation starts.
            changeMiniGameState(miniGameResultElementar);
            if (isCorrect) {
                correctAnswers++;
                tvCurrentField.setText(getActivity().getString(R.string.correct));
                tvCurrentField.setTextColor(getResources().getColor(R.color.green_correct));
                try {
                    YoYo.with(Techniques.Tada).duration(ANIMATION_DURATION_IN_MILLIS).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Views are touched only while the fragment is still added. If the
                            // check fails, touch stays off and the next element is not shown.
                            if (isAdded()) {
                                tvCurrentField.setTextColor(textColor);
                                chessboard.setIgnoreTouch(false);
                                showNextField();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(tvCurrentField);

                } catch (IllegalStateException e) {
                    //animation could not be played, ignore
                }
            } else {
                wrongAnswers++;
                tvCurrentField.setText(getActivity().getString(R.string.wrong));
                tvCurrentField.setTextColor(Color.RED);
                try {
                    YoYo.with(Techniques.Shake).duration(ANIMATION_DURATION_IN_MILLIS).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The board shakes at the same time as the text, but finishes 200 ms
                            // earlier.
                            YoYo.with(Techniques.Shake).duration(ANIMATION_DURATION_IN_MILLIS - 200).playOn(chessboard);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Unlike the correct branch, this one also requires the fragment to be
                            // visible before it unlocks touch and advances.
                            if (isVisible() && isAdded()) {
                                tvCurrentField.setTextColor(textColor);
                                chessboard.setIgnoreTouch(false);
                                showNextField();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(tvCurrentField);
                } catch (IllegalStateException e) {
                    //animation could not be played, ignore
                }
            }
        } catch (IndexOutOfBoundsException e) {
            //no element for this index, ignore the click
        }
    }

    /**
     * The progress starts at "1/N" because the index is 0 here. The crouton for the first color is
     * shown explicitly, since setViewAccordingToGameColorMode shows one only when the color
     * changes.
     */
    protected void showFirstField() {
        tvCurrentField.setText(getMiniGameElements().get(indexOnFields).getSquare().toString());
        tvProgress.setText("1/" + getMiniGameElements().size());
        // startTime is set only here, not in showNextField.
        startTime = System.currentTimeMillis();
        setViewAccordingToGameColorMode();
        listener.showCroutonPerspective(getMiniGameElements().get(0).getColor());
    }

    protected void showNextField() {
        // The index is incremented before the end check. With 3 elements, the third answer raises
        // it to 3, which is not less than the size, so the game ends.
        indexOnFields++;
        if (indexOnFields >= getMiniGameElements().size()) {
            if (isDemoMode) {
                finishDemo();
            } else {
                onGameFinished(false, false);
            }
        } else {
            tvCurrentField.setText(getMiniGameElements().get(indexOnFields).getSquare().toString());
            // The progress is shown one-based. Index 1 of 3 appears as "2/3".
            tvProgress.setText((indexOnFields + 1) + "/" + getMiniGameElements().size());
            setViewAccordingToGameColorMode();
        }
    }

    @Override
    public void initDemoGame() {
        // The three fixed squares alternate colors by even or odd index: e4 Black, a8 White, g1
        // Black. They are appended to the existing element list without clearing it.
        indexOnFields = 0;
        List<BoardField> fieldsToTest = new ArrayList<>();
        fieldsToTest.add(BoardField.e4);
        fieldsToTest.add(BoardField.a8);
        fieldsToTest.add(BoardField.g1);

        MiniGameElement miniGameElement;
        for (int i = 0; i < fieldsToTest.size(); i++) {
            miniGameElement = new MiniGameElement();
            miniGameElement.setSquare(fieldsToTest.get(i));
            if (i % 2 == 0) {
                miniGameElement.setColor(ChessColor.Black);
            } else {
                miniGameElement.setColor(ChessColor.White);
            }
            getMiniGameElements().add(miniGameElement);
        }
    }

    @Override
    public void initUIMiniGameSpecific() {
        tvHintGame.setText(R.string.click_field_below);
        chessboard.initFields(MiniGameType.BoardMemorizer, new GamePosition());
        // A demo, or a game whose last user did not pause, starts at the first element. Otherwise
        // the counts are restored (x correct, y wrong), and the index is set to the last element
        // already played so that showNextField moves one past it. For example, 2 correct and 1
        // wrong give an index of 2, which becomes 3 and shows "4/N".
        if (isDemoMode || !listener.getBoardMemoGame().didLastUserPause()) {
            indexOnFields = 0;
            showFirstField();
        } else {
            Point result = getResultOfAlreadyPlayedElements();
            correctAnswers = result.x;
            wrongAnswers = result.y;
            indexOnFields = correctAnswers + wrongAnswers - 1;
            showNextField();
        }
        // Touch is enabled only after the board and the first element are set up.
        chessboard.setIgnoreTouch(false);
    }

    @Override
    public void showEvaluationUI() {
        //nothing to evaluate
    }
}
