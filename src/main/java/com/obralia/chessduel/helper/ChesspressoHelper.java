/*
 * Derives board fields from a chesspresso Position by playing each candidate move on the position,
 * comparing stones before and after, and undoing the move. The caller's Position object is changed
 * and restored during these calls, so it must not be read or used elsewhere while a call runs. A
 * stone value of 0 is treated as an empty square throughout.
 */
package com.obralia.chessduel.helper;

import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;
import chesspresso.position.Position;

import com.obralia.chessduel.enums.BoardField;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ChesspressoHelper {
	
	
	// A field counts as attacked if some capturing move replaces the stone on it
	public static Set<BoardField> getAttackedBoardfields(Position position) {
        Set<BoardField> result = new HashSet<BoardField>();

		short[] allMovesCurrentPosition = position.getAllCapturingMoves();
		
		// The cost is every occupied square times every capturing move, with a doMove and undoMove
		// pair for each combination.
		for (int sqiBeforeMove = 0; sqiBeforeMove < 64; sqiBeforeMove++) {

			int stoneBeforeMove = position.getStone(sqiBeforeMove);
			if(stoneBeforeMove != 0) {
				
				for (short move : allMovesCurrentPosition) {
						try {
							position.doMove(move);
							int stoneAfterMove = position.getStone(sqiBeforeMove);
							if(stoneAfterMove != stoneBeforeMove) {
								// The move's own start square only becomes empty, as the piece moves
								// away; any other changed square, including the pawn taken en
								// passant, marks it attacked.
								if(stoneAfterMove != 0 || sqiBeforeMove != Move.getFromSqi(move)) result.add(BoardField.getBoardFieldBySqi(sqiBeforeMove));
								
							}
							// Undoing restores the position before the next trial move, so every
							// move is tested from the same starting position.
							position.undoMove();
						} catch (IllegalMoveException e) {
							e.printStackTrace();
						}

				}
			}
			
			
		}
		
        return result;
	}
	
	

	
	/**
	 * Finds a piece's destination squares by playing every legal move and looking for moves that
	 * empty the piece's square. After such a move, the piece's stone shows up on its new square.
	 * Squares in sqiPiecesSameColorSameStone are skipped so that other pieces of the same colour
	 * and type are not reported as destinations. The piece's own start square is empty after the
	 * move and so never appears in the result.
	 */
	public static List<BoardField> getLegalMovesForPiece(Position position, int sqiBoardPiece, List<Integer> sqiPiecesSameColorSameStone) {
        List<BoardField> result = new LinkedList<BoardField>();
        int currentStone = position.getStone(sqiBoardPiece);


		short[] allMovesCurrentPosition = position.getAllMoves();
		
		for (short move : allMovesCurrentPosition) {
				try {
					position.doMove(move);
					int pieceAfterMove = position.getStone(sqiBoardPiece);
					if(pieceAfterMove == 0) {
						for (int sqi = 0; sqi < 64; sqi++) {
							int stone = position.getStone(sqi);
							if(stone == currentStone && !sqiPiecesSameColorSameStone.contains(sqi)) {
								result.add(BoardField.getBoardFieldBySqi(sqi));
							}
						}
					}

					position.undoMove();
				} catch (IllegalMoveException e) {
					e.printStackTrace();
				}

		}
	        
		
        return result;
	}
}
