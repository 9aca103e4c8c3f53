/*
 * Runs a mini-game in which a piece is in focus on a read-only board and the player sets a
 * DiscreteSeekBar to the number of squares that piece can legally move to. onCreateView binds the
 * shared views, mirrors the seek bar value into a label and makes btnNext score the guess through
 * evaluate and changeMiniGameState. Scoring and showEvaluationUI both compare the seek bar
 * progress with the size of elementaryGame's legal move list, and the evaluation view paints those
 * squares green when the count matched and orange when it did not. The demo position fills
 * elementaryGame by hand with the focused piece and its legal moves.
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
import com.obralia.chessduel.interfaces.MiniGameFragmentInterface;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.ChessboardField;
import com.obralia.chessduel.models.ChessboardPiece;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.views.Chessboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PieceLegalMovesFragment extends MiniGameFragmentWithBoard implements OnChessboardInteractionListener,
        MiniGameFragmentInterface {
    public static final String TAG = "PieceLegalMovesFragment";
    public String getNameTag(){
        return TAG;
    }
    /**
     * The player's answer; its current progress is read both when scoring and when painting the
     * evaluation.
     */
    DiscreteSeekBar seekBarFields;

    public static PieceLegalMovesFragment newInstance(boolean isDemoMode) {
        PieceLegalMovesFragment fragment = new PieceLegalMovesFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, MiniGameType.PieceLegalMoves);
        args.putBoolean(ARG_IS_DEMO_MODE, isDemoMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base TAG is static, so the last mini-game fragment created decides its value.
        MiniGameFragmentWithBoard.TAG = PieceLegalMovesFragment.TAG;
        miniGameFragmentInterface = this;
        new InitTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_piece_legal_moves, container, false);

        tvHintGame = (TextView)rootview.findViewById(R.id.tvHintGame);
        chessboard = (Chessboard)rootview.findViewById(R.id.chessboard);
        tvAboveChessboard = (TextView)rootview.findViewById(R.id.tvAboveChessboard);
        tvCurrentField = (TextView)rootview.findViewById(R.id.tvCurrentField);
        tvProgress = (TextView)rootview.findViewById(R.id.tvProgress);
        tvTime = (TextView)rootview.findViewById(R.id.tvTime);
        parentLayout = (RelativeLayout) rootview.findViewById(R.id.parentLayout);
        rlChoosePiece = (RelativeLayout)rootview.findViewById(R.id.rlChoosePiece);
        btnNext = (ImageButton)rootview.findViewById(R.id.btnNext);
        seekBarFields = (DiscreteSeekBar)rootview.findViewById(R.id.seekbarFields);
        final TextView tvNumberOfSquares = (TextView)rootview.findViewById(R.id.tvNumberOfSquares);

        // The answer is given only through the seek bar, so taps on the board are ignored from the
        // start.
        chessboard.setIgnoreTouch(true);
        seekBarFields.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                // Progress changes can arrive while the fragment is not attached; the label is
                // touched only when isAdded is true.
                if (isAdded()) {
                    tvNumberOfSquares.setVisibility(View.VISIBLE);
                    // The label stays hidden until the first progress change and then shows the
                    // value, for example "5 squares".
                    tvNumberOfSquares.setText(value + " squares");
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {



            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guess is scored when btnNext is clicked, so moving the seek bar alone
                // records nothing.
                changeMiniGameState(evaluate());
            }
        });

        return rootview;
    }

    /**
     * Exact match only: with nine legal moves a guess of 9 is correct and any other value, 8 or
     * 10, is wrong.
     */
    private MiniGameResultElementar evaluate() {
        int userEstimatedNumber = seekBarFields.getProgress();
        // The correct count is the size of the legal move list prepared for the focused piece.
        int correctNumber = elementaryGame.getLegalMovesForSelectedPiece().size();
        boolean isCorrect = userEstimatedNumber == correctNumber;

        // Outside demo mode the result carries the participant id, the elapsed time for this
        // element and the verdict; in demo mode null is returned.
        return !isDemoMode ? new MiniGameResultElementar(listener.getMyParticipantId(listener.getCurrentMatch()),
                getTimeCurrentMiniGameElementInMillis(), isCorrect) : null;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void initDemoGame(){
        // The demo builds its own ElementaryGame because the legal moves and the selected field
        // are filled in below rather than derived.
        elementaryGame = new ElementaryGame();
        List<BoardField> fieldsToTest = new ArrayList<>(Arrays.asList(BoardField.values()));
        MiniGameElement miniGameElement;
        ChessboardField selectedField = null;
        for (BoardField field: fieldsToTest){
            // Demo position: the white bishop on g6 is the piece in focus, among black pawns, a
            // black queen, bishop and king, and a white pawn and king.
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
            }
            else if (field == BoardField.h4){
                miniGameElement.setPiece(BoardPiece.pawnWhite);
            }
            else if (field == BoardField.h1){
                miniGameElement.setPiece(BoardPiece.kingWhite);
            }
            else{
                miniGameElement.setPiece(BoardPiece.none);
            }
            // The selected field always describes the white bishop on g6, the same square this
            // loop fills with that piece.
            selectedField = new ChessboardField(BoardField.g6, new ChessboardPiece(getContext(), BoardPiece.bishopWhite));
            // Only the g6 element is flagged as in focus, which marks the piece whose moves are to
            // be counted.
            miniGameElement.setIsFieldInFocus(field == selectedField.getBoardField());
            getMiniGameElements().add(miniGameElement);
        }


        // The nine squares the g6 bishop reaches on its diagonals, including h5, where it would
        // capture the black pawn, so the correct demo answer is 9.
        List<BoardField> legalMoves = new LinkedList<BoardField>();
        legalMoves.add(BoardField.h5);
        legalMoves.add(BoardField.h7);
        legalMoves.add(BoardField.f7);
        legalMoves.add(BoardField.e8);
        legalMoves.add(BoardField.f5);
        legalMoves.add(BoardField.e4);
        legalMoves.add(BoardField.d3);
        legalMoves.add(BoardField.c2);
        legalMoves.add(BoardField.b1);
        elementaryGame.setLegalMovesForSelectedPiece(legalMoves);
        elementaryGame.setSelectedField(selectedField);
        // A random color mode is chosen for the demo, so board orientation can vary between runs.
        gameColorMode = GameColorMode.getRandomMode();
    }

    @Override
    public void initUIMiniGameSpecific() {
        tvHintGame.setText(R.string.mark_number_legal_moves);
        // Set again at each round's setup so the board stays read-only for every element, not just
        // after onCreateView.
        chessboard.setIgnoreTouch(true);


    }

    @Override
    public void onSquareClicked(BoardField boardField) {

    }

    @Override
    public void showEvaluationUI() {
        // Recomputes the same exact-match verdict as evaluate, from the seek bar's progress at
        // this moment.
        int userEstimatedNumber = seekBarFields.getProgress();
        int correctNumber = elementaryGame.getLegalMovesForSelectedPiece().size();
        boolean isCorrect = userEstimatedNumber == correctNumber;

        // Every legal-move square gets the verdict color, so the player sees which squares were
        // meant.
        for (BoardField boardField : elementaryGame.getLegalMovesForSelectedPiece()) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            if (isCorrect) {
                //yellow green
                paint.setColor(Color.rgb(154, 205, 50));
            } else {
                //orange
                paint.setColor(Color.rgb(255, 165, 0));
            }

            chessboard.setPaintForBoardField(boardField, paint);
            // The focused piece's own square is painted with the same paint, so it shares the
            // verdict color.
            chessboard.setPaintForBoardField(elementaryGame.getSelectedField().getBoardField(), paint);
        }
    }
}
