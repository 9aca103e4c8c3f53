/*
 * Runs a position-memory mini game on a chessboard: the player rebuilds a position by tapping
 * squares and picking a piece for each from a slide-up panel, then submits it. A board tap in
 * onSquareClicked stores the square in currentlySelectedField and slides rlChoosePiece in. A piece
 * button in onClick turns the button and the black/white toggle into a BoardPiece, writes it to
 * that square and slides the panel out. The colour toggle changes isPieceSelectionBlack and the
 * panel artwork together, so the icons match the colour onClick will place. The next button scores
 * the board outside demo mode and passes the result to changeMiniGameState, and showEvaluationUI
 * plays a success or failure animation before re-enabling touch and the next button.
 */
package com.obralia.chessduel.fragments.minigames;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MiniGameFragmentWithBoard;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.interfaces.MiniGameFragmentInterface;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.views.Chessboard;
import com.nineoldandroids.animation.Animator;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PositionMemorizerFragment extends MiniGameFragmentWithBoard implements OnChessboardInteractionListener, MiniGameFragmentInterface, View.OnClickListener {
    public static final String TAG = "PositionMemorizerFragment";
    /**
     * Square last tapped on the board; onClick writes the chosen piece here, so onSquareClicked
     * must have set it before a piece button is pressed.
     */
    BoardField currentlySelectedField;
    ImageButton ibNone;
    ImageButton ibRook;
    ImageButton ibKnight;
    ImageButton ibBishop;
    ImageButton ibPawn;
    ImageButton ibQueen;
    ImageButton ibKing;
    RelativeLayout parentLayout;
    /**
     * Read by onClick to choose the black or white variant of each piece; only the btnBlack
     * checked listener changes it.
     */
    boolean isPieceSelectionBlack = true;
    RelativeLayout rlChoosePiece;
    boolean didRunOutOfTime = false;

    /**
     * Puts the mini game type and demo flag into the arguments bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static PositionMemorizerFragment newInstance(boolean isDemoMode) {
        PositionMemorizerFragment fragment = new PositionMemorizerFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, MiniGameType.PositionMemorizer);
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
        // The static TAG on the base class is shared by every instance, so it holds the tag of the
        // board mini game created most recently.
        MiniGameFragmentWithBoard.TAG = PositionMemorizerFragment.TAG;

        // Points the inherited callback field at this fragment before initialization starts, so
        // this class's overrides are the ones called.
        miniGameFragmentInterface = this;

        // Starts InitTask asynchronously from onCreate; the view fields are assigned later, in
        // onCreateView.
        new InitTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_position_memorizer, container, false);

        // These view fields are inherited rather than declared here, so the base class works with
        // the views from this layout.
        tvHintGame = (TextView) rootview.findViewById(R.id.tvHintGame);
        chessboard = (Chessboard) rootview.findViewById(R.id.chessboard);
        tvAboveChessboard = (TextView) rootview.findViewById(R.id.tvAboveChessboard);
        tvCurrentField = (TextView) rootview.findViewById(R.id.tvCurrentField);
        tvProgress = (TextView) rootview.findViewById(R.id.tvProgress);
        tvTime = (TextView) rootview.findViewById(R.id.tvTime);
        parentLayout = (RelativeLayout) rootview.findViewById(R.id.parentLayout);
        rlChoosePiece = (RelativeLayout) rootview.findViewById(R.id.rlChoosePiece);
        btnNext = (ImageButton) rootview.findViewById(R.id.btnNext);
        SegmentedGroup segmentedColor = (SegmentedGroup) rootview.findViewById(R.id.segmentedColor);
        RadioButton btnBlack = (RadioButton) rootview.findViewById(R.id.btnBlack);

        ibNone = (ImageButton) rootview.findViewById(R.id.ibNone);
        ibRook = (ImageButton) rootview.findViewById(R.id.ibRook);
        ibKnight = (ImageButton) rootview.findViewById(R.id.ibKnight);
        ibBishop = (ImageButton) rootview.findViewById(R.id.ibBishop);
        ibPawn = (ImageButton) rootview.findViewById(R.id.ibPawn);
        ibQueen = (ImageButton) rootview.findViewById(R.id.ibQueen);
        ibKing = (ImageButton) rootview.findViewById(R.id.ibKing);

        // Every piece button, including the empty-square one, is handled by this fragment's
        // onClick.
        ibNone.setOnClickListener(this);
        ibRook.setOnClickListener(this);
        ibKnight.setOnClickListener(this);
        ibBishop.setOnClickListener(this);
        ibPawn.setOnClickListener(this);
        ibQueen.setOnClickListener(this);
        ibKing.setOnClickListener(this);
        // Board taps arrive in onSquareClicked.
        chessboard.setChessboardListener(this);
        segmentedColor.setTintColor(getResources().getColor(R.color.black));
        btnBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means black pieces; unchecking btnBlack switches both the colour onClick
                // places and the icons to white.
                isPieceSelectionBlack = isChecked;
                int sdk = android.os.Build.VERSION.SDK_INT;
                if (isChecked) {
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
                    // deprecated setBackgroundDrawable.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        rlChoosePiece.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_pieces_selection_black));
                    } else {
                        rlChoosePiece.setBackground(getResources().getDrawable(R.drawable.background_pieces_selection_black));
                    }

                    ibNone.setImageResource(R.drawable.piece_none_black);
                    ibPawn.setImageResource(R.drawable.pawn_black);
                    ibKnight.setImageResource(R.drawable.knight_black);
                    ibBishop.setImageResource(R.drawable.bishop_black);
                    ibRook.setImageResource(R.drawable.rook_black);
                    ibQueen.setImageResource(R.drawable.queen_black);
                    ibKing.setImageResource(R.drawable.king_black);
                } else {
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        rlChoosePiece.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_pieces_selection_white));
                    } else {
                        rlChoosePiece.setBackground(getResources().getDrawable(R.drawable.background_pieces_selection_white));
                    }

                    ibNone.setImageResource(R.drawable.piece_none_white);
                    ibPawn.setImageResource(R.drawable.pawn_white);
                    ibKnight.setImageResource(R.drawable.knight_white);
                    ibBishop.setImageResource(R.drawable.bishop_white);
                    ibRook.setImageResource(R.drawable.rook_white);
                    ibQueen.setImageResource(R.drawable.queen_white);
                    ibKing.setImageResource(R.drawable.king_white);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode no result is computed or sent; changeMiniGameState gets null
                // instead.
                if(!isDemoMode) {
                    // Compares the board with the data list of the current elementary game and
                    // tags the result with this player's participant id and the time spent on the
                    // element.
                    MiniGameResultElementar miniGameResultElementar = chessboard.evaluatePosition(getCurrentElementaryGame().getDataList(), listener.getMyParticipantId(listener.getCurrentMatch()), getTimeCurrentMiniGameElementInMillis());
                    changeMiniGameState(miniGameResultElementar);
                }
                else{
                    changeMiniGameState(null);
                }
            }
        });

        return rootview;
    }

    @Override
    public void onSquareClicked(BoardField boardField) {
        // The panel is made visible only when the slide-up starts, so it appears together with its
        // animation.
        Animation animBottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
        animBottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlChoosePiece.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlChoosePiece.startAnimation(animBottomUp);

        // A second tap before a piece is chosen simply replaces the target square.
        currentlySelectedField = boardField;
    }

    @Override
    public void onClick(View v) {
        // Defaults to none, and ibNone has no case of its own, so that button clears the square.
        BoardPiece selectedNewPiece = BoardPiece.none;
        switch (v.getId()) {
            case R.id.ibPawn:
                selectedNewPiece = BoardPiece.pawnWhite;
                if (isPieceSelectionBlack)
                    selectedNewPiece = BoardPiece.pawnBlack;
                break;
            case R.id.ibKnight:
                selectedNewPiece = BoardPiece.knightWhite;
                if (isPieceSelectionBlack)
                    selectedNewPiece = BoardPiece.knightBlack;
                break;
            case R.id.ibBishop:
                selectedNewPiece = BoardPiece.bishopWhite;
                if (isPieceSelectionBlack)
                    selectedNewPiece = BoardPiece.bishopBlack;
                break;
            case R.id.ibRook:
                selectedNewPiece = BoardPiece.rookWhite;
                if (isPieceSelectionBlack)
                    selectedNewPiece = BoardPiece.rookBlack;
                break;
            case R.id.ibQueen:
                selectedNewPiece = BoardPiece.queenWhite;
                if (isPieceSelectionBlack)
                    selectedNewPiece = BoardPiece.queenBlack;
                break;
            case R.id.ibKing:
                selectedNewPiece = BoardPiece.kingWhite;
                if (isPieceSelectionBlack)
                    selectedNewPiece = BoardPiece.kingBlack;
                break;
        }

        Animation bottomDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
        bottomDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The slide-down can end after the fragment is detached; the isAdded check skips
                // hiding the panel in that case.
                if (isAdded())
                    rlChoosePiece.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlChoosePiece.startAnimation(bottomDownAnimation);

        // The piece is written at once, while the panel is still sliding down.
        chessboard.setPieceForField(currentlySelectedField, selectedNewPiece);
    }

    @Override
    public void initDemoGame() {
        // Builds one demo element for each BoardField value, so the element list covers the whole
        // board.
        List<BoardField> fieldsToTest = new ArrayList<>(Arrays.asList(BoardField.values()));

        for (final BoardField field : fieldsToTest) {
            MiniGameElement miniGameElement = new MiniGameElement();
            miniGameElement.setSquare(field);

            // Only four squares get a piece, white king c1, white queen d1, black king e8 and
            // black rook e7, and every other square is set to none.
            if (field == BoardField.c1)
                miniGameElement.setPiece(BoardPiece.kingWhite);
            else if (field == BoardField.e8)
                miniGameElement.setPiece(BoardPiece.kingBlack);
            else if (field == BoardField.d1)
                miniGameElement.setPiece(BoardPiece.queenWhite);
            else if (field == BoardField.e7)
                miniGameElement.setPiece(BoardPiece.rookBlack);
            else
                miniGameElement.setPiece(BoardPiece.none);

            getMiniGameElements().add(miniGameElement);
        }
        // The colour mode is chosen at random, kept in the field and copied into the elementary
        // game.
        gameColorMode = GameColorMode.getRandomMode();
        elementaryGame.setGameColorMode(gameColorMode);

    }

    @Override
    public void initUIMiniGameSpecific() {
        // Demo games have no clock, so the time label is hidden.
        if (isDemoMode) {
            tvTime.setVisibility(View.GONE);
        }
        tvHintGame.setText(R.string.click_memorized_position);
    }

    @Override
    public void showEvaluationUI() {


        // Captured before animating so that both listeners can restore the progress text colour
        // when they end.
        int textColor = tvProgress.getCurrentTextColor();


        try {
            // A position equal to the previous one gets a 600 ms Tada on the progress label;
            // otherwise the label shakes for 600 ms and the board shakes for 400 ms.
            if (chessboard.isCurrentPositionEqualToPrevious()) {
                YoYo.with(Techniques.Tada)
                        .duration(600)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isAdded()) {
                                    tvProgress.setTextColor(textColor);
                                    // Touch and the next button return only when the animation
                                    // ends, and only while the fragment is attached.
                                    chessboard.setIgnoreTouch(false);
                                    btnNext.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(tvProgress);
            } else {
                YoYo.with(Techniques.Shake)
                        .duration(600)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The board shake starts together with the label shake, so both
                                // run at the same time.
                                YoYo.with(Techniques.Shake)
                                        .duration(400)
                                        .playOn(chessboard);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isAdded()) {
                                    tvProgress.setTextColor(textColor);
                                    chessboard.setIgnoreTouch(false);
                                    btnNext.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(tvProgress);


            }
        } catch (IllegalStateException ex) {
        }

    }

}
