/*
 * A square Android view that draws an 8×8 chessboard with colour bars and optional coordinate
 * labels, turns touches into squares, and scores a user's rebuild of a position. Every method
 * works on the chessboardFields grid, indexed [rank][file]. initFields or cleanFieldsForTest fill
 * it, touches mark squares and report them to the listener, and setPieceForField stores the user's
 * estimated pieces. The evaluation methods then compare those estimates with the real pieces.
 * onDraw works out the square size and the fields' origin on each pass, and
 * getRankAndFileByPosition reads the values from the last pass.
 */
package com.obralia.chessduel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.enums.PiecesEvaluation;
import com.obralia.chessduel.helper.RectHelper;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.ChessboardField;
import com.obralia.chessduel.models.ChessboardPiece;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.models.minigames.PositionMemoResultElementar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Chessboard extends View{
	int contentWidth;
	int contentHeight;
	/**
	 * Side length of one square in pixels, set on each onDraw pass. It holds a whole number
	 * because onDraw gets it by integer division. It stays zero until the first draw.
	 */
	float edgeField;
	// Where the fields start, after the coordinate labels and the colour bar, as last drawn.
	int fieldsLeft;
	int fieldsTop;

	private OnChessboardInteractionListener chessboardListener;

	private String mExampleString = "g8";
	private int mExampleColor = Color.BLACK;
	private float mExampleDimension = 1;
	private Drawable mExampleDrawable;
	/**
	 * Shared by all coordinate labels. The String overload of invalidateTextPaintAndMeasurements
	 * sets its size and colour before each label is drawn.
	 */
	private TextPaint mTextPaint;
	/**
	 * mTextWidth and mTextHeight describe only the label measured last. onDraw must measure a
	 * label right before drawing it.
	 */
	private float mTextWidth;
	private float mTextHeight;

	private List<BoardField> fields;
	/**
	 * Entries stay null until initFields or cleanFieldsForTest runs. onDraw skips null entries,
	 * but the other loops over the grid do not, so one of those two methods has to run first.
	 */
	private ChessboardField[][] chessboardFields = new ChessboardField[8][8];

	/**
	 * Blocks only ACTION_DOWN. ACTION_UP still clears touch marks.
	 */
	private boolean isIgnoringTouch = false;
	private boolean isInEvaluationMode = false;
	private boolean isUserTestMode = false;
	private boolean showCoordinates = false;

	/**
	 * Read only in onDraw for CompareMaterial evaluation. Null matches none of the three colour
	 * cases, so every square then gets didUserSelectThisColor false.
	 */
	private ChessColor colorUserChoseAsMiniGameResult;
	/**
	 * When true, touch marks build up: a new touch, lifting the finger and setPieceForField all
	 * leave earlier marks in place.
	 */
	private boolean hasFieldMultiSelection = false;
	private int alphaForPieces = 255;//0-255
	@SuppressWarnings("unused")
	private GamePosition gamePositionCurrent;
	private MiniGameType miniGameType;
	private boolean isWhiteView = true;
	private boolean isUserRight = false;

	public boolean isWhiteView() {
		return isWhiteView;
	}

	/**
	 * Each branch assigns only when the value changes, which gives the same result as a plain
	 * assignment. A redraw is requested in every case.
	 */
	public void setWhiteView(boolean isWhiteView) {
		if (isWhiteView && !isWhiteView()){
			this.isWhiteView = true;
		} else if (!isWhiteView && isWhiteView()){
			this.isWhiteView = false;
		}
		invalidate();
	}

	public OnChessboardInteractionListener getChessboardListener() {
		return chessboardListener;
	}

	public void setChessboardListener(OnChessboardInteractionListener chessboardListener) {
		this.chessboardListener = chessboardListener;
	}

	public Chessboard(Context context) {
        super(context);
        init(null, 0);
    }

    public Chessboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public Chessboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.Chessboard, defStyle, 0);

        // Attributes are read by index from R.styleable.Chessboard, falling back to the current
        // field values for the colour and the dimension.
        mExampleString = a.getString(0);
        mExampleColor = a.getColor(
                2,
                mExampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        mExampleDimension = a.getDimension(
                1,
                mExampleDimension);

        if (a.hasValue(3)) {
            mExampleDrawable = a.getDrawable(3);
            // The callback lets the drawable ask this view to redraw itself.
            mExampleDrawable.setCallback(this);
        }

        // The TypedArray has to be recycled after the last read and must not be used after that.
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        invalidateTextPaintAndMeasurements();
    }

	public void initFields(MiniGameType miniGameType, GamePosition gamePosition){
		this.miniGameType = miniGameType;
		this.gamePositionCurrent = gamePosition;
		// chessboardFields[0].length and chessboardFields[1].length are the lengths of rows 0 and
		// 1, so both loops run 0 to 7. x is the rank and y is the file.
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				ChessboardField cbfNew = gamePosition.getChessboardField(x,y);
				// A null field from the position stands for an empty square, so a field holding
				// BoardPiece.none is built in its place.
				if (cbfNew==null){
					cbfNew = new ChessboardField(BoardField.getBoardFieldByRankAndFile(x, y), new ChessboardPiece(getContext(), BoardPiece.none));
				}
				chessboardFields[x][y] = cbfNew;
				// Every square's estimate is reset to none. Test mode then starts from an empty
				// board, and evaluation compares against a fresh set of estimates.
				chessboardFields[x][y].setUserEstimatedPiece(new ChessboardPiece(getContext(), BoardPiece.none));
			}
		}
		invalidate();
	}

	public void cleanFieldsForTest(){
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				// Each square gets a new field object with no piece, so paints and touch marks
				// stored on the old objects no longer apply.
				ChessboardField cbfNew = new ChessboardField(BoardField.getBoardFieldByRankAndFile(x, y) , new ChessboardPiece(getContext(), BoardPiece.none));
				chessboardFields[x][y] = cbfNew;
				invalidate();
			}
		}
	}

	public int getColorForBoardField(BoardField boardField){
		// Linear scan over the 64 squares. It returns -1 when no square maps to boardField.
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				if (BoardField.getBoardFieldByRankAndFile(x, y)==boardField){
					return chessboardFields[x][y].getPaint().getColor();
				}
			}
		}
		return -1;
	}

	public void setPaintForBoardField(BoardField bf, Paint paint){
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				if (BoardField.getBoardFieldByRankAndFile(x, y)==bf){
					chessboardFields[x][y].setPaint(paint);
					// The break ends only the inner loop. The outer loop goes on through the
					// remaining ranks.
					break;
				}
				// This runs for every square checked that does not match, so a redraw is requested
				// wherever the match lies.
				invalidate();
			}
		}
	}

	public void resetPaints(){
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				// Needs every entry to be non-null; see the note on chessboardFields.
				chessboardFields[x][y].setDefaultColor();
			}
		}
		invalidate();
	}

	public void setDefaultPaintForBoardField(BoardField bf){
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				if (BoardField.getBoardFieldByRankAndFile(x, y)==bf){
					chessboardFields[x][y].setDefaultColor();
					// The same scan as setPaintForBoardField, but it restores the field's default
					// colour.
					break;
				}
				invalidate();
			}
		}
	}

	private void invalidateTextPaintAndMeasurements(String text) {
		// Size and colour come from resources on every call, so each label is measured with the
		// same paint it is drawn with.
		mTextPaint.setTextSize(this.getResources().getDimension(R.dimen.board_coordinate_text_size));
		mTextPaint.setColor(this.getResources().getColor(R.color.grey_default));
		mTextWidth = mTextPaint.measureText(text);
		FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// FontMetrics.bottom is the positive distance from the baseline to the lowest glyph
		// extent. onDraw uses it as the label height in its baseline offsets.
		mTextHeight = fontMetrics.bottom;
	}

	private void invalidateTextPaintAndMeasurements() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Returning true below makes the view the gesture's receiver, so ACTION_UP arrives after
		// the ACTION_DOWN it accepted.
		invalidate();
		// ACTION_UP is handled even while touches are ignored, so marks set earlier can still be
		// cleared.
		if (action == MotionEvent.ACTION_UP){
			handleToucheUp();
			invalidate();
		} else if (action == MotionEvent.ACTION_DOWN && !isIgnoringTouch){
			onFieldTouchedDown(getRankAndFileByPosition(event.getX(), event.getY()));
		}
		return true;
	}

	private void onFieldTouchedDown(Point point){
		if (!isInEvaluationMode()){
			// getRankAndFileByPosition can return indices outside 0 to 7 for touches beyond the
			// squares, and those are dropped here.
			if (point.x < 8 && point.x >= 0 && point.y < 8 && point.y >= 0){

				// Only one field is touched unless multi-selection is enabled
				if (!hasFieldMultiSelection){
					setAllFieldsUntouched();
				}
				chessboardFields[point.x][point.y].setTouched(true);
				// The listener must be set before touches arrive outside evaluation mode, because
				// it is called without a check.
				chessboardListener.onSquareClicked(BoardField.getBoardFieldByRankAndFile(point.x, point.y));
			}
		} else {
			if (point.x < 8 && point.x >= 0 && point.y < 8 && point.y >= 0){
				// In evaluation mode a touch only shows the square and its evaluation in a toast.
				// No square is marked and the listener is not called.
				Toast.makeText(getContext(), 
						chessboardFields[point.x][point.y].getBoardField().toString() + ": " + chessboardFields[point.x][point.y].getPiecesEvaluation().toString(), 
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	public void setIgnoreTouch(boolean shouldIgnore){
		this.isIgnoringTouch = shouldIgnore;
	}
	
	private void handleToucheUp(){

		// In normal mode a touch mark lasts only while the finger is down. In test mode it stays
		// until setPieceForField clears it, or for good when multi-selection is on.
		if (!isUserTestMode() && !hasFieldMultiSelection){
			setAllFieldsUntouched();
		}
	}

	private void setAllFieldsUntouched(){
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				chessboardFields[x][y].setTouched(false);
			}
		}
	}

	/**
	 * Maps a touch point to board indices: x is the rank (0 = first rank) and y is the file. With
	 * edgeField 100 in white view, a touch at (250, 50) on the fields, counted from their top left
	 * corner, gives column 2 and row 0, so rank 7 and file 2, returned as Point(7, 2). Black view
	 * mirrors the file and leaves the row as the rank.
	 */
	protected Point getRankAndFileByPosition(float x, float y) {
		int file, rank;
		x -= fieldsLeft;
		y -= fieldsTop;

		if (isWhiteView){
			file = (int) (x/edgeField);
			rank = (((int) (y/edgeField)-7)*-1);
		} else {
			file = Math.abs((int) (x/edgeField)-7);
			rank = (int) (y/edgeField);
		}

		Point point = new Point();
		point.x = rank;
		point.y = file;
		return point;
	}

	public void setPieceForField(BoardField field, BoardPiece piece){

		// The deselection runs before the piece is stored, so in test mode a placed piece ends the
		// current selection.
		if (isUserTestMode() && !hasFieldMultiSelection){
			// Deselect all fields
			setAllFieldsUntouched();
		}
		// The Point holds the rank in x and the file in y, the same layout as the chessboardFields
		// indices.
		Point rankAndFile = field.getRankAndFile();
		ChessboardPiece newPiece = new ChessboardPiece(getContext(), piece);
		chessboardFields[rankAndFile.x][rankAndFile.y].setUserEstimatedPiece(newPiece);
		invalidate();
	}

	/**
	 * Stops at the first square whose estimate is not right. It returns true only when all 64
	 * squares pass.
	 */
	public boolean isCurrentPositionEqualToPrevious(){
		boolean isCorrect = true;
		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){

				if (!chessboardFields[x][y].isUserEstimationRight()){
					isCorrect = false;
					return isCorrect;
				}
			}
		}
		return isCorrect;
	}

	/**
	 * Scores only the squares listed in dataList, with one update per element, so a square listed
	 * twice is counted twice. An empty list gives a result carrying only the time.
	 */
	public MiniGameResultElementar evaluatePosition(LinkedList<MiniGameElement> dataList, String idUser, long totalTimeInMillis){

		MiniGameResultElementar miniGameResultElementar = new MiniGameResultElementar(idUser);
		miniGameResultElementar.setTimeInMillis(totalTimeInMillis);

		for (MiniGameElement mge: dataList){
			Point rankAndFile = mge.getSquare().getRankAndFile();

			ChessboardField chessBoardField = chessboardFields[rankAndFile.x][rankAndFile.y];
			PiecesEvaluation piecesEvaluation = chessBoardField.getPiecesEvaluation();
			miniGameResultElementar.update(piecesEvaluation==PiecesEvaluation.Correct);
		}

		return miniGameResultElementar;
	}

	/**
	 * Sorts each square by its evaluation. Missing squares record the real piece and OverDone
	 * squares record the user's piece. Misplaced pieces are then cancelled out between the two
	 * lists before the counts go into the result.
	 */
	public PositionMemoResultElementar getEvaluationResult(){
		int correctSolved = 0;
		int overDone = 0;
		int missing = 0;
		int wrongPiece = 0;
		int numberOfPiecesTotal = 0;
		ArrayList<BoardPiece> missingFields = new ArrayList<BoardPiece>();
		ArrayList<BoardPiece> overdoneFields = new ArrayList<BoardPiece>();

		for (int x = 0; x < chessboardFields[0].length; x++) {
			for (int y = 0; y < chessboardFields[1].length; y++){
				if (chessboardFields[x][y].getCurrentChessboardPiece().getBoardPiece()!=BoardPiece.none){
					numberOfPiecesTotal++;
				}
				switch (chessboardFields[x][y].getPiecesEvaluation()) {
				case OverDone:
					overDone++;
					overdoneFields.add(chessboardFields[x][y].getUserEstimatedPiece().getBoardPiece());
					break;
				case Missing:
					missing++;
					missingFields.add(chessboardFields[x][y].getCurrentChessboardPiece().getBoardPiece());
					break;
				case WrongPiece:
					wrongPiece++;
					break;
				case Correct:
					// An empty square left empty is also Correct, but only squares holding a real
					// piece raise correctSolved.
					if (chessboardFields[x][y].getCurrentChessboardPiece().getBoardPiece()!=BoardPiece.none){
						correctSolved++;
					}
					break;
				default:
					break;
				}
			}
		}
		// isCorrect uses the raw counts from before the pairing below, so a misplaced piece still
		// makes the position wrong.
		boolean isCorrect = missing==0 && overDone==0 && wrongPiece==0;
		// ArrayList.remove(Object) drops only the first equal entry. Say a real knight on g1 is
		// Missing and the user's knight on f3 is OverDone: overdone [knight] minus missing
		// [knight] leaves 0 overdone and 1 missing, so the misplacement counts once.
		for (BoardPiece bp: missingFields){
			overdoneFields.remove(bp);
		}

		PositionMemoResultElementar pmre = new PositionMemoResultElementar(false, -1, isCorrect, correctSolved, missingFields.size(), overdoneFields.size(), wrongPiece);

		return  pmre;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This keeps the view square. It uses the smaller size when both are non-zero and the
		// non-zero one otherwise.
		widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
		heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
		int min = Math.max(widthMeasureSpec, heightMeasureSpec);
		if (widthMeasureSpec != 0 && heightMeasureSpec != 0){
			min = Math.min(widthMeasureSpec, heightMeasureSpec);
		}

		this.setMeasuredDimension(min, min);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		int heightColorBar = (int) getResources().getDimension(R.dimen.board_colorbar_height);
		int paddingText = (int) getResources().getDimension(R.dimen.board_coordinate_padding);
		// The label strip is as wide as the text size plus padding on both sides. With coordinates
		// hidden it takes no room.
		int edgeForFieldNames = (int) getResources().getDimension(R.dimen.board_coordinate_text_size)+paddingText*2;
		if (!showCoordinates){
			edgeForFieldNames = 0;
		}

		int dimension = Math.min(this.getHeight(), this.getWidth());
		// All operands are ints, so the division truncates before the float is stored. With
		// dimension 840, bar height 10 and no labels, (840-20)/8 gives 102 rather than 102.5.
		edgeField = (dimension-heightColorBar*2-edgeForFieldNames)/8;
		// Stored for getRankAndFileByPosition. The squares start right after the label strip plus
		// one bar height, and the same offset is used for every rectangle below.
		fieldsLeft = edgeForFieldNames+heightColorBar;
		fieldsTop = heightColorBar;

		// Both bars span exactly the eight squares horizontally, one above the top row and one
		// below the bottom row.
		Rect colorBarRect = new Rect(edgeForFieldNames+heightColorBar, 0, edgeForFieldNames+heightColorBar+(int)edgeField*8, heightColorBar);
		Paint colorBarPaint = new Paint();
		colorBarPaint.setStyle(Style.FILL);

		// The top bar shows the colour of the side at the top: black in white view, white in black
		// view.
		if (isWhiteView){
			colorBarPaint.setColor(Color.BLACK);
		} else {
			colorBarPaint.setColor(Color.WHITE);
		}
		canvas.drawRect(colorBarRect, colorBarPaint);

		Rect colorBarBottomRect = new Rect(edgeForFieldNames+heightColorBar, (int)edgeField*8+heightColorBar, edgeForFieldNames+heightColorBar+(int)edgeField*8, (int)edgeField*8+heightColorBar*2);
		Paint colorBarBottomPaint = new Paint();
		colorBarBottomPaint.setStyle(Style.FILL);
		if (isWhiteView){
			colorBarBottomPaint.setColor(Color.WHITE);
		} else {
			colorBarBottomPaint.setColor(Color.BLACK);
		}
		canvas.drawRect(colorBarBottomRect, colorBarBottomPaint);

		//Draw coordinates
		if (showCoordinates){
			// 1...8
			if (isWhiteView()){
				// Rank x goes on row 7-x, counted from the top, so in white view label 8 is at the
				// top. The baseline centres the text within that row using mTextHeight.
				for (int x = chessboardFields[0].length-1; x >= 0 ; x--) {
					invalidateTextPaintAndMeasurements(""+(x+1));
					canvas.drawText(""+(x+1), edgeForFieldNames/2, paddingText+(int)((x-7)*-1*edgeField)+heightColorBar+(mTextHeight+edgeField)/2+mTextHeight, mTextPaint);

				}
				// a...h
				for (int y = 0; y < chessboardFields[1].length; y++) {

					// Takes the first character of the name of the field numbered y*8 as the file
					// label. It is measured first so mTextWidth fits this label.
					invalidateTextPaintAndMeasurements(BoardField.getBoardFieldByNumber(y*8).toString().substring(0,1));
					// The letters sit below the bottom bar, in the strip left over under the
					// squares.
					canvas.drawText(BoardField.getBoardFieldByNumber(y*8).toString().substring(0,1), edgeForFieldNames+heightColorBar+y*edgeField+(edgeField+mTextWidth)/2-mTextWidth, heightColorBar*2+8*edgeField+edgeForFieldNames+paddingText, mTextPaint);
				}
			} else {
				for (int x = chessboardFields[0].length-1; x >= 0 ; x--) {
					// |x+1-8|+1 equals 8-x: for x = 7 the label is 1, on row 0 at the top, so
					// black view numbers the ranks from the top.
					invalidateTextPaintAndMeasurements(""+(Math.abs(x+1-8)+1));
					canvas.drawText(""+(Math.abs(x+1-8)+1), edgeForFieldNames/2, paddingText+(int)((x-7)*-1*edgeField)+heightColorBar+(mTextHeight+edgeField)/2+mTextHeight, mTextPaint);
				}
				// h...a
				for (int y = 0; y < chessboardFields[1].length; y++) {

					// Field number |y-7|*8 mirrors the files, so column 0 gets the letter of file
					// 7.
					invalidateTextPaintAndMeasurements(BoardField.getBoardFieldByNumber(Math.abs(y-8+1)*8).toString().substring(0,1));
					canvas.drawText(BoardField.getBoardFieldByNumber(Math.abs(y-8+1)*8).toString().substring(0,1), edgeForFieldNames+heightColorBar+y*edgeField+(edgeField+mTextWidth)/2-mTextWidth, heightColorBar*2+8*edgeField+edgeForFieldNames+paddingText, mTextPaint);
				}
			}
		}

		if (isWhiteView()){
			for (int x = chessboardFields[0].length-1; x >= 0 ; x--) {
				for (int y = 0; y < chessboardFields[1].length; y++){
					ChessboardField tempField = chessboardFields[x][y];

					if (tempField!=null){

						// Get fill paint
						Paint paintField;
						if (isInEvaluationMode()){
							// Evaluation paints depend on the mini game. Any other type, and every
							// mode outside evaluation, uses the field's own paint.
							if (miniGameType==MiniGameType.PositionMemorizer){
								paintField = tempField.getEvaluationPaintPositionMemo();
							} else if (miniGameType==MiniGameType.CompareMaterial){

								// True when the square's piece is white and the user chose White,
								// when it is not white and the user chose Black, or whenever the
								// user chose BlackAndWhite.
								boolean didUserSelectThisColor = tempField.getCurrentChessboardPiece().getBoardPiece().isWhite() && colorUserChoseAsMiniGameResult==ChessColor.White
										|| !tempField.getCurrentChessboardPiece().getBoardPiece().isWhite() && colorUserChoseAsMiniGameResult==ChessColor.Black
										|| colorUserChoseAsMiniGameResult==ChessColor.BlackAndWhite;

								paintField = tempField.getEvaluationPaintCompareMaterial(isUserRight, didUserSelectThisColor);
							} else {
								paintField = tempField.getPaint();	
							}
						} else {
							paintField = tempField.getPaint();	
						}
						// A field without a paint gets a filled paint in its default colour,
						// stored on the field so later draws reuse it.
						if (paintField==null){
							tempField.setPaint(new Paint());
							tempField.setDefaultColor();
							tempField.getPaint().setStyle(Style.FILL);
							paintField = tempField.getPaint();	
						}

						// Rank x maps to row 7-x and file y to column y. For example, x = 7 and y
						// = 0 gives the top-left square, starting at the fields' origin.
						Rect newRectForField = new Rect(edgeForFieldNames+heightColorBar+(int)(y*edgeField), (int)((x-7)*-1*edgeField)+heightColorBar, edgeForFieldNames+heightColorBar+(int)((y+1)*edgeField), (int)(((x-7)*-1+1)*edgeField)+heightColorBar);
						canvas.drawRect(newRectForField,  paintField);

						// Test mode shows only the user's estimated pieces, never the real ones.
						if (isUserTestMode()){
							// Get pieces
							Drawable drawableFigure = tempField.getUserEstimatedPiece().getDrawable(getContext());
							if (drawableFigure!=null){
								drawableFigure.setBounds(newRectForField);
								drawableFigure.setAlpha(alphaForPieces);
								drawableFigure.draw(canvas);
							}
						} else if (isInEvaluationMode()){

							// For a wrong estimate, the user's piece is drawn first at alpha 128
							// over the whole square, then the real piece on top of it.
							if (!tempField.isUserEstimationRight()){

								// Get pieces
								Drawable drawablePieceUser = tempField.getUserEstimatedPiece().getDrawable(getContext());
								if (drawablePieceUser!=null){
									drawablePieceUser.setBounds(newRectForField);
									drawablePieceUser.setAlpha(128);
									drawablePieceUser.draw(canvas);
								}

								// Get pieces
								Drawable drawablePieceOriginal = tempField.getCurrentChessboardPiece().getDrawable(getContext());
								if (drawablePieceOriginal!=null){
									if (drawablePieceUser!=null){
										// When a user piece sits under it, the real piece gets
										// bounds from RectHelper with factor 0.5 so both stay
										// visible. Otherwise it fills the square.
										drawablePieceOriginal.setBounds(RectHelper.changeRectByFactorCenterAligned(newRectForField, .5f));
									} else {
										drawablePieceOriginal.setBounds(newRectForField);
									}
									drawablePieceOriginal.setAlpha(alphaForPieces);
									drawablePieceOriginal.draw(canvas);
								}
							} else {

								// Get pieces
								Drawable drawablePieceOriginal = tempField.getCurrentChessboardPiece().getDrawable(getContext());
								if (drawablePieceOriginal!=null){
									drawablePieceOriginal.setBounds(newRectForField);
									drawablePieceOriginal.setAlpha(alphaForPieces);
									drawablePieceOriginal.draw(canvas);
								}
							}

						} else {
							// Get pieces
							Drawable drawableFigure = tempField.getCurrentChessboardPiece().getDrawable(getContext());
							if (drawableFigure!=null){
								drawableFigure.setBounds(newRectForField);
								drawableFigure.setAlpha(alphaForPieces);
								drawableFigure.draw(canvas);
							}
						}
					}
				}
			}
		} else {
			// Black view walks the same grid, but rank 0 is drawn at the top and file 7 on the
			// left.
			for (int x = 0; x < chessboardFields[0].length; x++) {
				for (int y = chessboardFields[1].length-1; y >= 0 ; y--){
					ChessboardField tempField = chessboardFields[x][y];

					if (tempField!=null){

						// Get fill paint
						Paint paintField;
						if (isInEvaluationMode()){
							if (miniGameType==MiniGameType.PositionMemorizer){
								paintField = tempField.getEvaluationPaintPositionMemo();
							} else if (miniGameType==MiniGameType.CompareMaterial){

								boolean didUserSelectThisColor = tempField.getCurrentChessboardPiece().getBoardPiece().isWhite() && colorUserChoseAsMiniGameResult==ChessColor.White
										|| !tempField.getCurrentChessboardPiece().getBoardPiece().isWhite() && colorUserChoseAsMiniGameResult==ChessColor.Black
										|| colorUserChoseAsMiniGameResult==ChessColor.BlackAndWhite;

								paintField = tempField.getEvaluationPaintCompareMaterial(isUserRight, didUserSelectThisColor);
							} else {
								paintField = tempField.getPaint();
							}
						} else {
							paintField = tempField.getPaint();
						}
						if (paintField==null){
							tempField.setPaint(new Paint());
							tempField.setDefaultColor();
							tempField.getPaint().setStyle(Style.FILL);
							paintField = tempField.getPaint();	
						}

						// Rank x maps to row x and file y to column |y-7|. For example, x = 0 and
						// y = 7 gives the top-left square.
						Rect newRectForField = new Rect(edgeForFieldNames+heightColorBar+(int)(Math.abs(y-7)*edgeField), (int)(x*edgeField)+heightColorBar, edgeForFieldNames+heightColorBar+(int)((Math.abs(y-7)+1)*edgeField), (int)((x+1)*edgeField)+heightColorBar);
						canvas.drawRect(newRectForField,  paintField);

						if (isUserTestMode()){
							// Get pieces
							Drawable drawableFigure = tempField.getUserEstimatedPiece().getDrawable(getContext());
							if (drawableFigure!=null){
								drawableFigure.setBounds(newRectForField);
								drawableFigure.setAlpha(alphaForPieces);
								drawableFigure.draw(canvas);
							}
						} else if (isInEvaluationMode()){

							if (!tempField.isUserEstimationRight()){

								// Get pieces
								Drawable drawablePieceUser = tempField.getUserEstimatedPiece().getDrawable(getContext());
								if (drawablePieceUser!=null){
									drawablePieceUser.setBounds(newRectForField);
									drawablePieceUser.setAlpha(128);
									drawablePieceUser.draw(canvas);
								}

								// Get pieces
								Drawable drawablePieceOriginal = tempField.getCurrentChessboardPiece().getDrawable(getContext());
								if (drawablePieceOriginal!=null){
									if (drawablePieceUser!=null){
										drawablePieceOriginal.setBounds(RectHelper.changeRectByFactorCenterAligned(newRectForField, .5f));
									} else {
										drawablePieceOriginal.setBounds(newRectForField);
									}
									drawablePieceOriginal.setAlpha(alphaForPieces);
									drawablePieceOriginal.draw(canvas);
								}
							} else {

								// Get pieces
								Drawable drawablePieceOriginal = tempField.getCurrentChessboardPiece().getDrawable(getContext());
								if (drawablePieceOriginal!=null){
									drawablePieceOriginal.setBounds(newRectForField);
									drawablePieceOriginal.setAlpha(alphaForPieces);
									drawablePieceOriginal.draw(canvas);
								}
							}


						} else {
							// Get pieces
							Drawable drawableFigure = tempField.getCurrentChessboardPiece().getDrawable(getContext());
							if (drawableFigure!=null){
								drawableFigure.setBounds(newRectForField);
								drawableFigure.setAlpha(alphaForPieces);
								drawableFigure.draw(canvas);
							}
						}
					}

				}
			}
		}
	}

	public boolean isHasFieldMultiSelection() {
		return hasFieldMultiSelection;
	}

	public void setHasFieldMultiSelection(boolean hasFieldMultiSelection) {
		this.hasFieldMultiSelection = hasFieldMultiSelection;
	}

	/**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return mExampleString;
    }

    /**
     * Sets the view's example string attribute value.
     *
     * @param exampleString The example string attribute value to use.
     */
    public void setExampleString(String exampleString) {
        mExampleString = exampleString;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getExampleColor() {
        return mExampleColor;
    }

    /**
     * Sets the view's example color attribute value.
     *
     * @param exampleColor The example color attribute value to use.
     */
    public void setExampleColor(int exampleColor) {
        mExampleColor = exampleColor;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getExampleDimension() {
        return mExampleDimension;
    }

    /**
     * Sets the view's example dimension attribute value.
     *
     * @param exampleDimension The example dimension attribute value to use.
     */
    public void setExampleDimension(float exampleDimension) {
        mExampleDimension = exampleDimension;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example drawable attribute value.
     *
     * @return The example drawable attribute value.
     */
    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    /**
     * Sets the view's example drawable attribute value.
     *
     * @param exampleDrawable The example drawable attribute value to use.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        mExampleDrawable = exampleDrawable;
    }

	public boolean isInEvaluationMode() {
		return isInEvaluationMode;
	}

	public void setInEvaluationMode(boolean isInEvaluationMode) {
		// invalidate only schedules a redraw, so the flag assigned next is already set when onDraw
		// runs.
		invalidate();
		this.isInEvaluationMode = isInEvaluationMode;
	}

	public boolean isUserTestMode() {
		return isUserTestMode;
	}

	public void setUserTestMode(boolean isUserTestMode) {
		this.isUserTestMode = isUserTestMode;
		invalidate();
	}

	public boolean isShowCoordinates() {
		return showCoordinates;
	}

	public void setShowCoordinates(boolean showCoordinates) {
		// No redraw is requested here. The new setting shows on the next onDraw, which also
		// decides where touches land.
		this.showCoordinates = showCoordinates;
	}

	public boolean isUserRight() {
		return isUserRight;
	}

	public void setIsUserRight(boolean isUserRight) {
		// Read only in onDraw for CompareMaterial evaluation paints, so it takes effect on the
		// next redraw.
		this.isUserRight = isUserRight;
	}

	public ChessColor getColorUserChoseAsMiniGameResult() {
		return colorUserChoseAsMiniGameResult;
	}

	public void setColorUserChoseAsMiniGameResult(
			ChessColor colorUserChoseAsMiniGameResult) {
		this.colorUserChoseAsMiniGameResult = colorUserChoseAsMiniGameResult;
	}
}
