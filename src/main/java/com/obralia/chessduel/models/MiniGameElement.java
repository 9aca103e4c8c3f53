/*
 * Describes one square of a position to display: the square, the piece on it, a color, and flags
 * for focus and attack. GamePosition.getPositionByMiniGameElements reads the square, piece and
 * focus flag to build ChessboardField objects, highlighting focused squares.
 */
package com.obralia.chessduel.models;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.ChessColor;

import java.io.Serializable;

public class MiniGameElement implements Serializable{

	private BoardField square;
	private BoardPiece piece;
	private ChessColor color;
	/**
	 * Defaults to false, so a square is highlighted only after setIsFieldInFocus(true).
	 */
	private boolean isFieldInFocus=false;
	private boolean isSquareAttacked; 
	
	public BoardField getSquare() {
		return square;
	}
	public void setSquare(BoardField square) {
		this.square = square;
	}
	public BoardPiece getPiece() {
		return piece;
	}
	public void setPiece(BoardPiece piece) {
		this.piece = piece;
	}
	public ChessColor getColor() {
		return color;
	}
	public void setColor(ChessColor color) {
		this.color = color;
	}
	public boolean isFieldInFocus() {
		return isFieldInFocus;
	}
	public void setIsFieldInFocus(boolean isFieldInFocus) {
		this.isFieldInFocus = isFieldInFocus;
	}
	public boolean isSquareAttacked() {
		return isSquareAttacked;
	}
	public void setIsSquareAttacked(boolean isSquareAttacked) {
		this.isSquareAttacked = isSquareAttacked;
	}
	
	
}
