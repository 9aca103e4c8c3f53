/*
 * Runs a mini-game in which the player taps the squares of attacked opposing pieces on the board
 * and confirms with btnNext. onSquareClicked toggles each tapped square in a set and paints it
 * orange or back to its default paint. evaluate then checks every field in elementaryGame's
 * attacked set against the selection, painting hits with the correct paint and misses and extra
 * picks with the wrong paint, and returns a count-based MiniGameResultElementar to
 * changeMiniGameState. The selection set is created in initUIMiniGameSpecific, which also turns on
 * multi-selection on the board.
 */
package com.obralia.chessduel.fragments.minigames;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MiniGameFragmentWithBoard;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.helper.PaintHelper;
import com.obralia.chessduel.interfaces.MiniGameFragmentInterface;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.views.Chessboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PiecesAttackedFragment extends MiniGameFragmentWithBoard implements OnChessboardInteractionListener,
        MiniGameFragmentInterface {
    public static final String TAG = "PiecesAttackedFragment";
    public String getNameTag(){
        return TAG;
    }

    /**
     * Squares currently picked by the player; evaluate removes the matched ones, so afterwards it
     * holds only the wrong extra picks.
     */
    private HashSet<BoardField> boardFieldsSelectedByPlayer;

    public static PiecesAttackedFragment newInstance(boolean isDemoMode) {
        PiecesAttackedFragment fragment = new PiecesAttackedFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, MiniGameType.PiecesAttacked);
        args.putBoolean(ARG_IS_DEMO_MODE, isDemoMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiniGameFragmentWithBoard.TAG = PiecesAttackedFragment.TAG;
        miniGameFragmentInterface = this;
        new InitTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_pieces_attacked, container, false);

        tvHintGame = (TextView)rootview.findViewById(R.id.tvHintGame);
        chessboard = (Chessboard)rootview.findViewById(R.id.chessboard);
        tvAboveChessboard = (TextView)rootview.findViewById(R.id.tvAboveChessboard);
        tvCurrentField = (TextView)rootview.findViewById(R.id.tvCurrentField);
        tvProgress = (TextView)rootview.findViewById(R.id.tvProgress);
        tvTime = (TextView)rootview.findViewById(R.id.tvTime);
        parentLayout = (RelativeLayout) rootview.findViewById(R.id.parentLayout);
        rlChoosePiece = (RelativeLayout)rootview.findViewById(R.id.rlChoosePiece);
        btnNext = (ImageButton)rootview.findViewById(R.id.btnNext);

        // Unlike the other board mini-games, taps count here and are delivered to onSquareClicked
        // through this listener.
        chessboard.setIgnoreTouch(false);
        chessboard.setChessboardListener(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scoring and painting both happen in evaluate at this click, and its result goes
                // straight to changeMiniGameState.
                changeMiniGameState(evaluate());
            }
        });

        return rootview;
    }

    /**
     * With attacked fields {b1, h5} and picks {h5, c3}: h5 is a hit (correct 1), b1 was missed
     * (wrong 1), and c3 remains as an extra pick (wrong 2), giving 1 correct and 2 wrong.
     */
    private MiniGameResultElementar evaluate() {
        int correct = 0;
        int wrong = 0;
        // A missed attacked square counts as wrong just as a wrongly picked square does.
        for (BoardField attackedField : elementaryGame.getAttackedFields()) {

            if (boardFieldsSelectedByPlayer.contains(attackedField)) {
                correct++;
                chessboard.setPaintForBoardField(attackedField, PaintHelper.getPaintCorrectSquare());
                // Removing each hit leaves only squares that are not attacked, which the next loop
                // counts as wrong.
                boardFieldsSelectedByPlayer.remove(attackedField);
            } else {
                chessboard.setPaintForBoardField(attackedField, PaintHelper.getPaintWrongSquare());
                wrong++;
            }
        }

        if (boardFieldsSelectedByPlayer.size() > 0) {
            for (BoardField boardField : boardFieldsSelectedByPlayer) {

                chessboard.setPaintForBoardField(boardField, PaintHelper.getPaintWrongSquare());
                wrong += 1;
            }
        }

        // Outside demo mode the result records correct and wrong counts instead of a single true
        // or false; in demo mode null is returned.
        return !isDemoMode ? new MiniGameResultElementar(listener.getMyParticipantId(listener.getCurrentMatch()),
                getTimeCurrentMiniGameElementInMillis(), correct, wrong) : null;
    }

    /**
     * Toggles a square: the first tap adds it to the selection and paints it orange, a second tap
     * removes it and restores the board's default paint.
     */
    @Override
    public void onSquareClicked(BoardField boardField){
        int colorToHighlightUserSelection = Color.rgb(255, 165, 0);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorToHighlightUserSelection);

        // The selection set must already exist, which initUIMiniGameSpecific ensures before any
        // tap is processed.
        if (boardFieldsSelectedByPlayer.contains(boardField) == false) {
            chessboard.setPaintForBoardField(boardField, paint);

            boardFieldsSelectedByPlayer.add(boardField);
        } else {
            chessboard.setDefaultPaintForBoardField(boardField);
            boardFieldsSelectedByPlayer.remove(boardField);
        }
    }

    @Override
    public void initDemoGame(){
        List<BoardField> fieldsToTest = new ArrayList<>(Arrays.asList(BoardField.values()));
        MiniGameElement miniGameElement;
        for (BoardField field: fieldsToTest){
            // Demo position: the g6 bishop setup from the legal-moves game, plus a black knight on
            // b1.
            miniGameElement = new MiniGameElement();
            miniGameElement.setSquare(field);
            if (field == BoardField.b6) {
                miniGameElement.setPiece(BoardPiece.pawnBlack);
            }
            else if (field == BoardField.c5){
                miniGameElement.setPiece(BoardPiece.pawnBlack);
            }
            else if (field == BoardField.d4){
                miniGameElement.setPiece(BoardPiece.queenBlack);
            }
            else if (field == BoardField.d6){
                miniGameElement.setPiece(BoardPiece.bishopBlack);
            }
            else if (field == BoardField.d7){
                miniGameElement.setPiece(BoardPiece.kingBlack);
            }
            else if (field == BoardField.e6){
                miniGameElement.setPiece(BoardPiece.pawnBlack);
            }
            else if (field == BoardField.g6){
                miniGameElement.setPiece(BoardPiece.bishopWhite);
            }
            else if (field == BoardField.h5){
                miniGameElement.setPiece(BoardPiece.pawnBlack);
                // h5 and b1 are the two elements flagged as attacked, matching the attacked set
                // built below.
                miniGameElement.setIsSquareAttacked(true);
            }
            else if (field == BoardField.h4){
                miniGameElement.setPiece(BoardPiece.pawnWhite);
            }
            else if (field == BoardField.h1){
                miniGameElement.setPiece(BoardPiece.kingWhite);
            }
            else if (field == BoardField.b1){
                miniGameElement.setPiece(BoardPiece.knightBlack);
                miniGameElement.setIsSquareAttacked(true);
            }
            else{
                miniGameElement.setPiece(BoardPiece.none);
            }
            getMiniGameElements().add(miniGameElement);
        }

        // The demo is fixed to OnlyWhite, so the player looks for black pieces the white side
        // attacks.
        GameColorMode colorMode = GameColorMode.OnlyWhite;
        elementaryGame.setGameColorMode(colorMode);

        Set<BoardField> attackedSquares = new HashSet<BoardField>();
        attackedSquares.add(BoardField.b1);
        attackedSquares.add(BoardField.h5);

        // evaluate reads this set, so the demo's correct answer is exactly b1 and h5.
        elementaryGame.setAttackedFields(attackedSquares);
    }

    @Override
    public void initUIMiniGameSpecific() {
        tvHintGame.setText(R.string.mark_attacked_opponent_pieces);
        // Multi-selection lets several squares stay highlighted at once instead of one replacing
        // the other.
        chessboard.setHasFieldMultiSelection(true);
        // A fresh set per round keeps picks from the previous element out of the next score.
        boardFieldsSelectedByPlayer = new HashSet<>();
        chessboard.setIgnoreTouch(false);
    }

    /**
     * The evaluation paint is applied in evaluate when btnNext is clicked, so this step has
     * nothing further to do.
     */
    @Override
    public void showEvaluationUI() {

    }
}
