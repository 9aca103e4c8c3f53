/*
 * Runs a quiz in which a square name is shown and the player taps the white or the black tile for
 * that square's colour. InitTask loads the elements, four fixed squares in demo mode or
 * setMiniGame otherwise, and then calls showNextField, which shows the square at indexOnFields
 * with a progress counter and enables the tiles. A tap goes through onClick to evaluateUserInput,
 * which disables both tiles, records a result outside demo mode, advances indexOnFields and plays
 * a correct or wrong animation whose end calls showNextField again. Once the index passes the last
 * element, a real game ends through onGameFinished and the demo offers to play again or exit.
 */
package com.obralia.chessduel.fragments.minigames;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MiniGameFragment;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class SquareColorFragment extends MiniGameFragment implements View.OnClickListener {
    public static final String TAG = "SquareColorFragment";
    /**
     * Length of the correct/wrong Tada on tvResult; the next square is shown only when this
     * animation ends.
     */
    public static final long ANIMATION_DURATION_IN_MILLIS = 600;
    RelativeLayout rlWhiteSquare;
    RelativeLayout rlBlackSquare;
    TextView tvBlackSquare;
    TextView tvWhiteSquare;
    TextView tvResult;
    TextView tvProgress;
    /**
     * Index of the element being asked; evaluateUserInput advances it before the feedback
     * animation, so during the animation it already points at the next element.
     */
    int indexOnFields = 0;
    @Override
    public String getNameTag() {
        return TAG;
    }

    public static SquareColorFragment newInstance(boolean isDemoMode) {
        SquareColorFragment fragment = new SquareColorFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, MiniGameType.SquareColor);
        args.putBoolean(ARG_IS_DEMO_MODE, isDemoMode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static TAG on the base class is shared by every instance, so it holds the tag of the
        // fragment created most recently.
        MiniGameFragment.TAG = SquareColorFragment.TAG;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super.onCreateView is not used; this layout is inflated and
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_square_color_game, container, false);

        tvHintGame = (TextView) rootView.findViewById(R.id.tvHintGame);
        rlWhiteSquare = (RelativeLayout) rootView.findViewById(R.id.rlWhiteSquare);
        rlBlackSquare = (RelativeLayout) rootView.findViewById(R.id.rlBlackSquare);
        tvTime = (TextView) rootView.findViewById(R.id.tvTime);
        tvProgress = (TextView) rootView.findViewById(R.id.tvProgress);
        tvBlackSquare = (TextView) rootView.findViewById(R.id.tvBlackSquare);
        tvWhiteSquare = (TextView) rootView.findViewById(R.id.tvWhiteSquare);
        tvResult = (TextView) rootView.findViewById(R.id.tvResult);



        tvHintGame.setText(R.string.click_color_given_field);
        if (isDemoMode)
            tvTime.setVisibility(View.GONE);
        else
            tvTime.setVisibility(View.VISIBLE);

        rlWhiteSquare.setOnClickListener(this);
        rlBlackSquare.setOnClickListener(this);


        // Started only after all views are bound, because onPostExecute writes to tvProgress and
        // the square labels through showNextField.
        new InitTask().execute();

        return rootView;
    }

    void showNextField() {
        if (indexOnFields < getMiniGameElements().size()) {
            // Progress is 1-based: index 0 of four elements shows "1/4".
            tvProgress.setText((indexOnFields + 1) + "/" + getMiniGameElements().size());
            tvWhiteSquare.setText(getMiniGameElements().get(indexOnFields).getSquare().toString());
            // Both tiles show the same square name, so only the tile the player picks says which
            // colour they chose.
            tvBlackSquare.setText(getMiniGameElements().get(indexOnFields).getSquare().toString());
            enableClick();
        } else {
            // Reached when indexOnFields equals the element count, for example after the fourth
            // answer in the demo.
            if (!isDemoMode) {
                onGameFinished(false,false);
            } else {
                finishDemo();
            }
        }
    }

    void finishDemo() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.demo_finished).setMessage(R.string.time_to_play_real);

        alertDialogBuilder.setNegativeButton(R.string.exit_demo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onBackPressed();
            }
        })
                .setPositiveButton(R.string.play_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing demoData and rerunning InitTask rebuilds the demo, and
                        // onPostExecute resets indexOnFields to 0.
                        demoData = null;
                        new InitTask().execute();
                    }
                });
        // Create alert dialog object via builder
        AlertDialog alertDialogObject = alertDialogBuilder.create();

// Show the alert dialog
        alertDialogObject.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlWhiteSquare:
                evaluateUserInput(true);
                break;
            case R.id.rlBlackSquare:
                evaluateUserInput(false);
                break;
        }

    }

    void disableClick() {
        rlWhiteSquare.setClickable(false);
        rlBlackSquare.setClickable(false);
    }

    void enableClick() {
        rlWhiteSquare.setClickable(true);
        rlBlackSquare.setClickable(true);
    }

    void evaluateUserInput(boolean choseWhite) {
        // Both tiles stay blocked until showNextField enables them again, so a second tap cannot
        // be scored while the feedback plays.
        disableClick();
        try {
            // Correct when the chosen tile agrees with isWhite() of the square: white for a square
            // whose isWhite() is true, black for one whose isWhite() is false. If indexOnFields is
            // already past the list, get throws and the catch below leaves both tiles disabled.
            final boolean isCorrect = (choseWhite && getMiniGameElements().get(indexOnFields).getSquare().isWhite()) ||
                    (!choseWhite && !getMiniGameElements().get(indexOnFields).getSquare().isWhite());

            if (!isDemoMode) {
                // The time is taken for the current element at the moment the tap is evaluated.
                addResult(new MiniGameResultElementar(listener.getMyParticipantId(listener.getCurrentMatch()), getTimeCurrentMiniGameElementInMillis(), isCorrect));
            }

            // Advanced before the animation starts, so the showNextField call at its end displays
            // the following square.
            indexOnFields++;

            if (isCorrect) {
                try {
                    final int textColor = tvResult.getCurrentTextColor();
                    YoYo.with(Techniques.Tada)
                            .duration(ANIMATION_DURATION_IN_MILLIS)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Text and colour are set when the animation starts and
                                    // restored at its end from the colour captured beforehand.
                                    tvResult.setText(getString(R.string.correct));
                                    tvResult.setTextColor(getResources().getColor(R.color.green_correct));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // If the fragment was detached during the animation, the next
                                    // square is not shown.
                                    if (isAdded()) {
                                        tvResult.setTextColor(textColor);
                                        tvResult.setText("");

                                        showNextField();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(tvResult);
                } catch (IllegalStateException ex) {

                }

            } else {
                try {
                    final int textColor = tvResult.getCurrentTextColor();
                    // A wrong answer uses the same Tada animation and differs only in its text and
                    // the red colour.
                    YoYo.with(Techniques.Tada)
                            .duration(ANIMATION_DURATION_IN_MILLIS)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    tvResult.setText(getString(R.string.wrong));
                                    tvResult.setTextColor(Color.RED);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (isAdded()) {
                                        tvResult.setTextColor(textColor);
                                        tvResult.setText("");

                                        showNextField();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(tvResult);
                } catch (IllegalStateException ex) {

                }
            }
        } catch (IndexOutOfBoundsException ex) {

        }

    }

    /**
     * Loads the elements off the UI thread, with a progress dialog shown from before the start
     * until the first square is displayed.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The demo always asks the same four squares in a fixed order: e4, a1, h8, d6.
            if (isDemoMode) {
                List<BoardField> fieldsToTest = new ArrayList<>();
                fieldsToTest.add(BoardField.e4);
                fieldsToTest.add(BoardField.a1);
                fieldsToTest.add(BoardField.h8);
                fieldsToTest.add(BoardField.d6);

                for (final BoardField field : fieldsToTest) {
                    MiniGameElement miniGameElement = new MiniGameElement();
                    miniGameElement.setSquare(field);
                    getMiniGameElements().add(miniGameElement);
                }
            } else {
                // Real games load their elements through setMiniGame.
                setMiniGame();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            listener.showProgressDialog(getResources().getString(R.string.intializing_game));
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have been detached while the background work ran; in that case
            // nothing in the UI is touched.
            if (isAdded()) {
                // startTime is set just before the first element appears, and the timer resumes
                // after the dialog is hidden.
                startTime = System.currentTimeMillis();
                if (isDemoMode) {
                    indexOnFields = 0;
                } else {
                    indexOnFields = 0;
                    // resume after the elements the user already answered before pausing
                    if(listener.getSquareColorGame().didLastUserPause()) {
                        Point resultOfAlreadyPlayedElements = getResultOfAlreadyPlayedElements();
                        // The two coordinates of the point are added to give the number of
                        // elements already answered; for x = 3 and y = 2 the game resumes at index
                        // 5 and shows "6/N".
                        indexOnFields = resultOfAlreadyPlayedElements.x + resultOfAlreadyPlayedElements.y;
                    }
                }
                showNextField();
                listener.hideProgressDialog();
                resumeTimer();
            }
        }
    }

}
