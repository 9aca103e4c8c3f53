/*
 * Wraps a BoardPiece value together with the Android drawable used to show it, so the piece can be
 * serialized while its image is rebuilt when needed. The Context constructor resolves the drawable
 * at once, and the other constructor takes one ready-made. getDrawable fills the drawable lazily
 * from a Context when it is null, which it is after deserialization because the field is
 * transient.
 */
package com.obralia.chessduel.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.BoardPiece;

import java.io.Serializable;

public class ChessboardPiece implements Serializable{

	private BoardPiece boardPiece;
	/**
	 * Marked transient because a Drawable is not serializable; after a round trip it is null until
	 * getDrawable(Context) is called.
	 */
	private transient Drawable drawable;
	
	public ChessboardPiece(Context ctx,BoardPiece boardPiece){
		super();
		this.boardPiece=boardPiece;
		setDrawableForSelf(ctx);
	}
	
	public int getReinfeldValue(){
		return boardPiece.getReinfeldValue();
	}

	/**
	 * Maps each of the twelve colored pieces to its drawable resource; any other value, such as
	 * BoardPiece.none, leaves drawable unchanged, so it stays null for an empty square.
	 */
	private void setDrawableForSelf(Context ctx) {
		if(this.boardPiece==BoardPiece.pawnWhite){
			this.drawable=ctx.getResources().getDrawable(R.drawable.pawn_white);
		}else if(this.boardPiece==BoardPiece.pawnBlack){
			this.drawable=ctx.getResources().getDrawable(R.drawable.pawn_black);
		}else if(this.boardPiece==BoardPiece.knightWhite){
			this.drawable=ctx.getResources().getDrawable(R.drawable.knight_white);
		}else if(this.boardPiece==BoardPiece.knightBlack){
			this.drawable=ctx.getResources().getDrawable(R.drawable.knight_black);
		}else if(this.boardPiece==BoardPiece.bishopWhite){
			this.drawable=ctx.getResources().getDrawable(R.drawable.bishop_white);
		}else if(this.boardPiece==BoardPiece.bishopBlack){
			this.drawable=ctx.getResources().getDrawable(R.drawable.bishop_black);
		}else if(this.boardPiece==BoardPiece.rookWhite){
			this.drawable=ctx.getResources().getDrawable(R.drawable.rook_white);
		}else if(this.boardPiece==BoardPiece.rookBlack){
			this.drawable=ctx.getResources().getDrawable(R.drawable.rook_black);
		}else if(this.boardPiece==BoardPiece.queenWhite){
			this.drawable=ctx.getResources().getDrawable(R.drawable.queen_white);
		}else if(this.boardPiece==BoardPiece.queenBlack){
			this.drawable=ctx.getResources().getDrawable(R.drawable.queen_black);
		}else if(this.boardPiece==BoardPiece.kingWhite){
			this.drawable=ctx.getResources().getDrawable(R.drawable.king_white);
		}else if(this.boardPiece==BoardPiece.kingBlack){
			this.drawable=ctx.getResources().getDrawable(R.drawable.king_black);
		}
	}

	@Override
	public boolean equals(Object o){
		boolean result = false;
		if ((o == null) || (this.getClass() != o.getClass()))
			result = false;
		else {
			ChessboardPiece other=(ChessboardPiece) o;
			result = this.getBoardPiece().equals(other.getBoardPiece());
		}
		return result;
	}
	
	public ChessboardPiece(BoardPiece boardPiece,Drawable drawable){
		super();
		this.boardPiece=boardPiece;
		this.drawable=drawable;
	}

	public BoardPiece getBoardPiece() {
		return boardPiece;
	}

	public void setBoardPiece(BoardPiece boardPiece) {
		this.boardPiece = boardPiece;
	}

	/**
	 * A non-null Context is needed only when the drawable has not been resolved yet.
	 */
	public Drawable getDrawable(Context ctx) {
		if(drawable==null){
			setDrawableForSelf(ctx);
		}
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	
}
