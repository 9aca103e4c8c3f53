/*
 * One square of a chessboard in the memory mini-games: its board position, the real piece on it,
 * the piece the user guessed, and a Paint for drawing it. The evaluation methods compare guess and
 * real piece, either to grade the square or to choose its fill colour. The Paint is transient, so
 * after Java deserialization it is null until setPaint gives it a new one.
 */
package com.obralia.chessduel.models;

import android.graphics.Color;
import android.graphics.Paint;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.PiecesEvaluation;

import java.io.Serializable;

public class ChessboardField implements Serializable {
	private ChessboardPiece userEstimatedPiece; // the piece the user placed
												// on this field
	private boolean isInEvaluationMode = false;
	private BoardField boardField;
	private transient Paint paint; // Paint is not serializable!

	private ChessboardPiece currentChessboardPiece;

	private boolean isTouched; // field is clicked from user

	/**
	 * boardField must be non-null, because setDefaultColor reads its colour right away.
	 */
	public ChessboardField(BoardField boardField,
			ChessboardPiece currentChessboardPiece) {

		this.boardField = boardField;
		paint = new Paint();
		this.currentChessboardPiece = currentChessboardPiece;

		// there's a default color and a hover color
		setDefaultColor();
		paint.setStyle(Paint.Style.FILL);

		isTouched = false;
	}

	/**
	 * Two fields are equal when they are on the same square, whatever their pieces or paint; for
	 * example, e4 with a knight equals e4 with nothing.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj == null || getClass() != obj.getClass()) {
			isEqual = false;
		} else {
			ChessboardField f2 = ((ChessboardField) obj);
			isEqual = this.getBoardField().equals(f2.getBoardField());
		}
		return isEqual;
	}

	/**
	 * Same square and equal real pieces; the argument's real piece must be non-null, since equals
	 * is called on it.
	 */
	public boolean isEqualIncludingPiece(ChessboardField chessboardField) {
		if (chessboardField.equals(this)) {
			if (chessboardField.getCurrentChessboardPiece().equals(
					this.getCurrentChessboardPiece())) {
				return true;
			}
		}
		return false;
	}

	public ChessboardPiece getCurrentChessboardPiece() {
		return currentChessboardPiece;
	}

	public void setCurrentChessboardPiece(
			ChessboardPiece currentChessboardPiece) {
		this.currentChessboardPiece = currentChessboardPiece;
	}

	public BoardField getBoardField() {
		return boardField;
	}

	public void setBoardField(BoardField boardField) {
		this.boardField = boardField;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public boolean isTouched() {
		return isTouched;
	}

	/**
	 * Changes the field's own Paint in place, so getPaint reflects it: black when touched, the
	 * square's normal colour when not.
	 */
	public void setTouched(boolean isTouched) {
		this.isTouched = isTouched;
		if (isTouched) {
			paint.setColor(Color.rgb(0, 0, 0));
		} else {
			this.setDefaultColor();
		}
	}

	public ChessboardPiece getUserEstimatedPiece() {
		return userEstimatedPiece;
	}

	public void setUserEstimatedPiece(ChessboardPiece userEstimatedPiece) {
		this.userEstimatedPiece = userEstimatedPiece;
	}

	/**
	 * A piece that is null or BoardPiece.none both count as empty. An empty square is right only
	 * when the guess is empty too; an occupied square needs an equal guessed piece.
	 */
	public boolean isUserEstimationRight() {
		boolean isCorrect = false;

		if (currentChessboardPiece == null
				|| currentChessboardPiece.getBoardPiece() == BoardPiece.none) {
			if (userEstimatedPiece == null
					|| userEstimatedPiece.getBoardPiece() == BoardPiece.none) {
				isCorrect = true;
			}
		} else {
			if (userEstimatedPiece == null
					|| !userEstimatedPiece.equals(currentChessboardPiece)) {
				isCorrect = false;
			} else {
				isCorrect = true;
			}
		}
		return isCorrect;
	}

	/**
	 * Same empty rule as isUserEstimationRight, split into four outcomes. Empty square with a
	 * guessed piece gives OverDone. Occupied square with no guess gives Missing. Occupied square
	 * with a different piece gives WrongPiece.
	 */
	public PiecesEvaluation getPiecesEvaluation() {

		if (currentChessboardPiece == null
				|| currentChessboardPiece.getBoardPiece() == BoardPiece.none) {
			if (userEstimatedPiece == null
					|| userEstimatedPiece.getBoardPiece() == BoardPiece.none) {
				return PiecesEvaluation.Correct;
			} else {
				return PiecesEvaluation.OverDone;
			}
		} else {
			if (userEstimatedPiece == null
					|| !userEstimatedPiece.equals(currentChessboardPiece)) {
				if (userEstimatedPiece != null
						&& userEstimatedPiece.getBoardPiece() != BoardPiece.none) {
					return PiecesEvaluation.WrongPiece;
				} else {
					return PiecesEvaluation.Missing;
				}
			} else {
				return PiecesEvaluation.Correct;
			}
		}
	}

	public void setDefaultColor() {
		// standard colors for chess boards:
		if (boardField.isWhite()) {
			paint.setColor(Color.rgb(247, 206, 132)); // ivory
		} else {
			paint.setColor(Color.rgb(222, 185, 119)); // dark
		}
	}

	/**
	 * Only an occupied square the user selected gets new paint, with one colour when the level was
	 * solved and another when it was not. Every other case returns the field's own Paint object
	 * itself.
	 */
	public Paint getEvaluationPaintCompareMaterial(boolean didUserSolveLevel,
			boolean didUserSelectThisColor) {
		Paint paintResult = new Paint();
		paintResult.setStyle(Paint.Style.FILL);
		if (currentChessboardPiece != null
				&& currentChessboardPiece.getBoardPiece() != BoardPiece.none) {
			if (didUserSolveLevel && didUserSelectThisColor) {
				paintResult.setColor(Color.rgb(154, 205, 50));
				return paintResult;
			} else if (!didUserSolveLevel && didUserSelectThisColor) {
				paintResult.setColor(Color.rgb(255, 165, 0));
				return paintResult;
			}
		}

		return paint;
	}

	/**
	 * Expects a non-null real piece. A correct guess on an occupied square gets a new paint, and a
	 * correct "empty" gets the normal paint. A piece guessed on an empty square gets one colour,
	 * and a wrong piece guessed on an occupied square gets another. A piece the user left out gets
	 * a third colour.
	 */
	public Paint getEvaluationPaintPositionMemo() {
		Paint paintResult = new Paint();
		paintResult.setStyle(Paint.Style.FILL);

		if (userEstimatedPiece != null
				&& currentChessboardPiece.equals(userEstimatedPiece)) {
			if (currentChessboardPiece.getBoardPiece() != BoardPiece.none) {
				paintResult.setColor(Color.rgb(154, 205, 50));
				return paintResult;
			} else
				return paint;
		} else if ((userEstimatedPiece != null && userEstimatedPiece.getBoardPiece() != BoardPiece.none)
				|| currentChessboardPiece.getBoardPiece() == BoardPiece.none) {
			if (userEstimatedPiece != null
					&& userEstimatedPiece.getBoardPiece() != BoardPiece.none
					&& currentChessboardPiece.getBoardPiece() == BoardPiece.none) {
				paintResult.setColor(Color.rgb(200, 0, 0));
				return paintResult;

			} else if (userEstimatedPiece != null
					&& userEstimatedPiece.getBoardPiece() != BoardPiece.none
					&& currentChessboardPiece != userEstimatedPiece) {
				paintResult.setColor(Color.rgb(234, 169, 50));
				return paintResult;
			} else
				return paint;

		} else {
			// a piece on this field was not placed by the user
			paintResult.setColor(Color.rgb(255, 165, 0));
			return paintResult;
		}

	}

	/**
	 * Shows only the square, not the pieces.
	 */
	@Override
	public String toString() {
		return boardField.toString();
	}

}
