/*
 * Models a board as a list of ChessboardField squares, each holding a ChessboardPiece, where
 * BoardPiece.none marks an empty square. Callers may also fill in a map of available moves per
 * piece square and a set of attacked squares. Most queries scan the list linearly through
 * getFieldsWithPieces, which filters out empty squares. The class also builds positions from
 * MiniGameElement lists, compares material by Reinfeld value, and picks or removes random pieces,
 * seeding each random choice from System.nanoTime.
 */
package com.obralia.chessduel.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.exceptions.NoPiecesLeftException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GamePosition {

	private ArrayList<ChessboardField> fields;
	/**
	 * Keyed by the square a piece stands on, listing the squares it can move to; null until
	 * setMovesForPieces is called.
	 */
	private HashMap<BoardField, List<BoardField>> movesForPieces;
	private Set<BoardField> attackedSquares;
	
	
	/**
	 * Sums the Reinfeld values of each side's pieces; equal totals, such as 12 against 12, yield
	 * ChessColor.BlackAndWhite.
	 */
	public ChessColor getColorWithBestMaterial(){
		int materialWhite=0;
		int materialBlack=0;

		for(ChessboardField cbf:getFieldsWithPieces()){
			if(cbf.getCurrentChessboardPiece().getBoardPiece().isWhite()){
				materialWhite+=cbf.getCurrentChessboardPiece().getBoardPiece().getReinfeldValue();
			}else{
				materialBlack+=cbf.getCurrentChessboardPiece().getBoardPiece().getReinfeldValue();
			}
		}

		return (materialWhite>materialBlack?ChessColor.White:
			(materialBlack>materialWhite?ChessColor.Black:ChessColor.BlackAndWhite));

	}
	
	
	public GamePosition(){
		 fields=new ArrayList<ChessboardField>();
	}
	
	public GamePosition(ArrayList<ChessboardField> fields){
		super();
		this.fields=fields;
	}
	
	public ArrayList<ChessboardField> getFields() {
		return fields;
	}

	/**
	 * Does not read or change this instance; it returns a new position with one field per element,
	 * in list order, and gives elements in focus a filled highlight paint. A Context is needed
	 * because each piece resolves its drawable on creation.
	 */
	public GamePosition getPositionByMiniGameElements(Context ctx,LinkedList<MiniGameElement> dataList) {
		GamePosition position=new GamePosition();
		for(MiniGameElement miniGameElement:dataList){
			ChessboardPiece piece=new ChessboardPiece(ctx, miniGameElement.getPiece());
			ChessboardField cbf=new ChessboardField(miniGameElement.getSquare(), piece);
			if(miniGameElement.isFieldInFocus()){
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(255, 64, 129));
				cbf.setPaint(paint);
			}
			position.getFields().add(cbf);
		}
		
		return position;
	}
	
	/**
	 * Returns the first occupied field holding exactly this piece, or null when no such piece is
	 * on the board.
	 */
	public ChessboardField getFieldForPiece(BoardPiece piece){
		for(ChessboardField field:getFieldsWithPieces()){
			if(field.getCurrentChessboardPiece().getBoardPiece()==piece){
				return field;
			}
		}
		return null;
	}


	@Override
	public String toString() {
		String result="";
		for(ChessboardField cf:fields){
			if(cf.getCurrentChessboardPiece().getBoardPiece()!=BoardPiece.none){
				result+=cf.toString()+" "+cf.getCurrentChessboardPiece().getBoardPiece().toString()+"\n";
			}
		}
		return result;
	}


	public HashMap<BoardField, List<BoardField>> getMovesForPieces() {
		return movesForPieces;
	}


	public void setMovesForPieces(
			HashMap<BoardField, List<BoardField>> movesForPieces) {
		this.movesForPieces = movesForPieces;
	}


	/**
	 * Returns BoardPiece.none for an empty square that is in the list, but null for a square that
	 * has no field at all.
	 */
	public BoardPiece getPieceBySquare(BoardField boardField) {
		for(ChessboardField field:fields){
			if(field.getBoardField()==boardField){
				return field.getCurrentChessboardPiece().getBoardPiece();
			}
		}
		return null;
	}


	/**
	 * Collects the list indices of non-empty, non-king fields and replaces one of them with an
	 * empty piece, so the field itself stays in the list. With qualifying indices [1, 3],
	 * nextInt(2) picks position 0 or 1, clearing field 1 or 3; with none, NoPiecesLeftException is
	 * thrown.
	 */
	public void removeRandomPieceNotKing(Context ctx) throws NoPiecesLeftException {
		long seed = System.nanoTime();
		Random random = new Random(seed);
		
		LinkedList<Integer> indicesPieces=new LinkedList<Integer>();
		
		int i=0;
		for(ChessboardField cbf:fields){
			if(cbf.getCurrentChessboardPiece().getBoardPiece()!=BoardPiece.none &&
					!cbf.getCurrentChessboardPiece().getBoardPiece().isKing()){
				indicesPieces.add(i);
			}
			i++;
		}
		
		if(indicesPieces.size()>0){
			int indexToRemove=random.nextInt(indicesPieces.size());
			getFields().get(indicesPieces.get(indexToRemove)).setCurrentChessboardPiece(new ChessboardPiece(ctx, BoardPiece.none));
		}else{
			throw new NoPiecesLeftException();
		}
	}


	/**
	 * Prefers pieces other than pawns and kings that have at least one entry in movesForPieces; if
	 * none qualifies, it falls back to any piece with a move. Squares absent from the map, or a
	 * null map, are skipped through the caught NullPointerException.
	 */
	public ChessboardField getRandomFieldWithMovablePiece(){
		ArrayList<ChessboardField> subList=new ArrayList<ChessboardField>();
		for(ChessboardField chessboardField:getFieldsWithPieces()){
			boolean isAllowed=true;
			BoardPiece boardPiece=chessboardField.getCurrentChessboardPiece().getBoardPiece();

			if(boardPiece==BoardPiece.pawnBlack || boardPiece==BoardPiece.pawnWhite ||
					boardPiece==BoardPiece.kingBlack || boardPiece==BoardPiece.kingWhite){
				isAllowed=false;
			}
			
			if(isAllowed){
				try{
					if(getMovesForPieces().get(chessboardField.getBoardField()).size()>0){
						subList.add(chessboardField);
					}
				}catch(NullPointerException ex){}
			}
		}
		
		if(subList.size()==0){
			//new try with all pieces
			for(ChessboardField chessboardField:getFieldsWithPieces()){				
				try{
					if(getMovesForPieces().get(chessboardField.getBoardField()).size()>0){
						subList.add(chessboardField);
					}
				}catch(NullPointerException ex){}
			}
		}	
		
		long seed = System.nanoTime();
		Random random = new Random(seed);
		ChessboardField result=null;
		try{
			result=subList.get(random.nextInt(subList.size()));
		}catch(IllegalArgumentException ex){}
		return result;
	}

	public ChessboardField getRandomFieldWithPieceNoPawnOrKing(){
		ArrayList<ChessboardField>  subList=new ArrayList<ChessboardField>();
		for(ChessboardField chessboardField:getFieldsWithPieces()){
			boolean isAllowed=true;
			if(chessboardField.getCurrentChessboardPiece().getBoardPiece()==BoardPiece.pawnBlack ||
					chessboardField.getCurrentChessboardPiece().getBoardPiece()==BoardPiece.pawnWhite ||
					chessboardField.getCurrentChessboardPiece().getBoardPiece()==BoardPiece.kingBlack ||
					chessboardField.getCurrentChessboardPiece().getBoardPiece()==BoardPiece.kingWhite){
				isAllowed=false;
			}
			
			if(isAllowed){
				subList.add(chessboardField);
			}
		}	
		
		long seed = System.nanoTime();
		Random random = new Random(seed);
		// With no piece other than pawns and kings, nextInt(0) throws IllegalArgumentException to
		// the caller.
		return subList.get(random.nextInt(subList.size()));
	}

	public ArrayList<ChessboardField> getFieldsWithPieces() {
		ArrayList<ChessboardField> result=new ArrayList<ChessboardField>();
		for(ChessboardField cbf:fields){
			if(cbf.getCurrentChessboardPiece().getBoardPiece()!=BoardPiece.none){
				result.add(cbf);
			}
		}
		return result;
	}


	public void setFields(ArrayList<ChessboardField> fields) {
		this.fields = fields;
	}

	/**
	 * Translates rank and file into a BoardField and searches the list; returns null if that
	 * square has no field.
	 */
	public ChessboardField getChessboardField(int rank,int file) {

		BoardField bf=BoardField.getBoardFieldByRankAndFile(rank, file);
		for(ChessboardField field:fields){
			if(bf==field.getBoardField()){
				return field;
			}
		}
		return null;
	}


	public Set<BoardField> getAttackedSquares() {
		return attackedSquares;
	}


	public void setAttackedSquares(Set<BoardField> attackedSquares) {
		this.attackedSquares = attackedSquares;
	}
	
}
