/*
 * Runs a mini-game in which the player looks at a position and taps one of three segmented radio
 * buttons to say whether black, white or neither side has more material. onCreate registers the
 * fragment as its own MiniGameFragmentInterface and starts an InitTask, and onCreateView binds the
 * board and text views and wires each button to onUserSelectsColor. A choice is compared with the
 * position's getColorWithBestMaterial, wrapped in a MiniGameResultElementar outside demo mode, and
 * passed to changeMiniGameState; the board is then given the choice and its verdict. The
 * visibility of btnNext is the shared round flag: showEvaluationUI reveals it and
 * initUIMiniGameSpecific hides it again.
 */
package com.obralia.chessduel.fragments.minigames;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MiniGameFragmentWithBoard;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.interfaces.MiniGameFragmentInterface;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.views.Chessboard;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompareMaterialFragment extends MiniGameFragmentWithBoard implements OnChessboardInteractionListener,
        MiniGameFragmentInterface {
    /**
     * Returned by getNameTag and copied into the base class's static TAG in onCreate.
     */
    public static final String TAG = "CompareMaterialFragment";
    public String getNameTag(){
        return TAG;
    }
    /**
     * The three radio buttons below sit inside this group, which gives them one black tint.
     */
    SegmentedGroup segmentedColor;
    RadioButton btnBlack;
    RadioButton btnWhite;
    RadioButton btnEqual;



    /**
     * The mini-game type and demo flag travel in the arguments Bundle, so they are restored if the
     * system recreates the fragment.
     */
    public static CompareMaterialFragment newInstance(boolean isDemoMode) {
        CompareMaterialFragment fragment = new CompareMaterialFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, MiniGameType.CompareMaterial);
        args.putBoolean(ARG_IS_DEMO_MODE, isDemoMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base TAG is static, so it holds the tag of whichever mini-game fragment ran onCreate
        // last, not only this instance's.
        MiniGameFragmentWithBoard.TAG = CompareMaterialFragment.TAG;
        // The base class calls back through this reference for the mini-game specific steps (demo
        // setup, UI reset, evaluation UI), so it must be set before InitTask runs.
        miniGameFragmentInterface = this;
        new InitTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_compare_material, container, false);

        tvHintGame = (TextView)rootview.findViewById(R.id.tvHintGame);
        chessboard = (Chessboard)rootview.findViewById(R.id.chessboard);
        tvAboveChessboard = (TextView)rootview.findViewById(R.id.tvAboveChessboard);
        tvCurrentField = (TextView)rootview.findViewById(R.id.tvCurrentField);
        tvProgress = (TextView)rootview.findViewById(R.id.tvProgress);
        tvTime = (TextView)rootview.findViewById(R.id.tvTime);
        parentLayout = (RelativeLayout) rootview.findViewById(R.id.parentLayout);
        segmentedColor = (SegmentedGroup)rootview.findViewById(R.id.segmentedColor);
        btnBlack = (RadioButton)rootview.findViewById(R.id.btnBlack);
        btnWhite = (RadioButton)rootview.findViewById(R.id.btnWhite);
        // The layout's btnBlackAndWhite button is the "equal material" answer and reports
        // ChessColor.BlackAndWhite.
        btnEqual = (RadioButton)rootview.findViewById(R.id.btnBlackAndWhite);
        btnNext = (ImageButton)rootview.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null rather than a result moves past the evaluation screen without
                // scoring anything a second time.
                changeMiniGameState(null);
            }
        });

        segmentedColor.setTintColor(getResources().getColor(R.color.black));
            // The isChecked flag is not consulted, so unchecking a button also calls
            // onUserSelectsColor; the btnNext guard there turns such calls into no-ops.
            btnBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onUserSelectsColor(ChessColor.Black);
                }
            });

            btnWhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onUserSelectsColor(ChessColor.White);
                }
            });
            btnEqual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onUserSelectsColor(ChessColor.BlackAndWhite);
                }
            });

        return rootview;
    }

    /**
     * Scores one answer: true only when the chosen color equals the position's color with the best
     * material, with BlackAndWhite standing for equal material.
     */
    private void onUserSelectsColor(ChessColor chessColor){

        // btnNext is visible once an answer has been evaluated, so a second click, or an uncheck
        // fired by the UI reset, cannot be scored again.
        if (btnNext.getVisibility() == View.VISIBLE){
            return;
        }

        boolean isUserRight = false;
        if (chessColor == currentPosition.getColorWithBestMaterial()){
            isUserRight = true;
        }

        // In demo mode no result object is built and changeMiniGameState receives null, so nothing
        // is recorded for a participant.
        MiniGameResultElementar miniGameResultElementar = null;
        if (isDemoMode == false) {
            miniGameResultElementar = new MiniGameResultElementar(
                    listener.getMyParticipantId(listener.getCurrentMatch()),
                    getTimeCurrentMiniGameElementInMillis(),
                    isUserRight);
        }
        // The state change comes first; the board is then told what the user picked and whether it
        // matched, for the evaluation display.
        changeMiniGameState(miniGameResultElementar);
        chessboard.setColorUserChoseAsMiniGameResult(chessColor);
        chessboard.setIsUserRight(isUserRight);
    }

    /**
     * Board taps play no part here; the answer comes only from the radio buttons.
     */
    @Override
    public void onSquareClicked(BoardField boardField){
    }

    @Override
    public void initDemoGame(){
        // Walks every square of the board so that each one gets an element, empty squares getting
        // BoardPiece.none.
        List<BoardField> fieldsToTest = new ArrayList<>(Arrays.asList(BoardField.values()));
        MiniGameElement miniGameElement;
        for (BoardField field: fieldsToTest){
            miniGameElement = new MiniGameElement();
            miniGameElement.setSquare(field);
            // Demo position: white king c1 and queen d1 against black king e8, rook e7 and pawns
            // a7 and b7, so under the usual piece values white leads by a queen against a rook and
            // two pawns.
            if (field == BoardField.c1) {
                miniGameElement.setPiece(BoardPiece.kingWhite);
            }
            else if (field == BoardField.e8){
                miniGameElement.setPiece(BoardPiece.kingBlack);
            }
            else if (field == BoardField.d1){
                miniGameElement.setPiece(BoardPiece.queenWhite);
            }
            else if (field == BoardField.e7){
                miniGameElement.setPiece(BoardPiece.rookBlack);
            }
            else if (field == BoardField.a7){
                miniGameElement.setPiece(BoardPiece.pawnBlack);
            }
            else if (field == BoardField.b7){
                miniGameElement.setPiece(BoardPiece.pawnBlack);
            }
            else{
                miniGameElement.setPiece(BoardPiece.none);
            }
            getMiniGameElements().add(miniGameElement);
        }
        // The demo picks a random color mode, so the board orientation can differ from run to run.
        gameColorMode = GameColorMode.getRandomMode();
    }

    @Override
    public void initUIMiniGameSpecific() {
        tvHintGame.setText(R.string.mark_color_material_advantage);
        // Unchecking happens while btnNext is still visible, so the listener calls it triggers
        // return early from onUserSelectsColor; hiding btnNext last then opens the next answer.
        if (btnNext.getVisibility() == View.VISIBLE) {

            btnBlack.setEnabled(true);
            btnWhite.setEnabled(true);
            btnEqual.setEnabled(true);
            btnBlack.setChecked(false);
            btnWhite.setChecked(false);
            btnEqual.setChecked(false);
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showEvaluationUI() {
        // Showing btnNext both offers the way forward and marks the round as answered for
        // onUserSelectsColor.
        btnNext.setVisibility(View.VISIBLE);
        btnBlack.setEnabled(false);
        btnWhite.setEnabled(false);
        btnEqual.setEnabled(false);
        // The board switches to its evaluation display and stops taking touches until the next
        // round.
        chessboard.setInEvaluationMode(true);
        chessboard.setIgnoreTouch(true);
    }
}
