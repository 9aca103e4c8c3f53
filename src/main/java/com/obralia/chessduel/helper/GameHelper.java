/*
 * Provides static game helpers: per-type round duration, a text summary of a turn-based match, a
 * match-status check, and the Elo update that turns one result into new ratings for both players.
 * None of these methods keeps any state between calls.
 */
package com.obralia.chessduel.helper;

import android.graphics.Point;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;

public class GameHelper {

	
	static public long getMiniGameTime(MiniGameType miniGameType) {
		long result = 0; 
		// Each listed type currently gets 60000 ms. Any other value, including null, falls through
		// and returns 0.
		if(miniGameType == MiniGameType.PositionMemorizer) result = 1*60*1000;
		else if(miniGameType == MiniGameType.BoardMemorizer) result = 1*60*1000;
		else if(miniGameType == MiniGameType.SquareColor) result = 1*60*1000;
		else if(miniGameType == MiniGameType.CompareMaterial) result = 1*60*1000;
		else if(miniGameType == MiniGameType.PieceLegalMoves) result = 1*60*1000;
		else if(miniGameType == MiniGameType.PiecesAttacked) result = 1*60*1000;

		return result;
		
	}
	
	static public String getMatchMetaData(TurnBasedMatch match) {
		String result = "Match-ID:" + match.getMatchId() + "\nPlayers: ";
		result += "Creator: " + match.getCreatorId() +"\n";
		for (Participant p : match.getParticipants()) {
			String participantId = p.getParticipantId();
			// Participant entries are appended directly after one another, with no separator
			// between them.
			result += participantId + " (" + p.getDisplayName() + ")";
		}
		
		return result;
	}
	
	/**
	 * Returns true only for status values 4 and 6.
	 */
	static public boolean didParticipantLeaveCancelExpireMatch(int matchStatus) {
		boolean result = false;
		if(matchStatus == 4 || matchStatus == 6)
			result = true;
		return result;
	}
	
	static public Point calculateNewEloValues(Point oldEloValuePlayer1AndPlayer2, GameResult resultPlayer1) {
		LogHelper.log("elo", "Calculating new elo values - old: "+oldEloValuePlayer1AndPlayer2.x+" "+resultPlayer1.toString()+" p2:"+oldEloValuePlayer1AndPlayer2.y );
		// This is the standard Elo update with K = 32. Point.x carries player 1's rating and
		// Point.y carries player 2's. For example, with 1500 and 1500 and a win for player 1, both
		// expected scores are 0.5, so the new ratings are 1516 and 1484.
		double rankingP1 = Math.pow(10, oldEloValuePlayer1AndPlayer2.x / 400.0);
		double rankingP2 = Math.pow(10, oldEloValuePlayer1AndPlayer2.y / 400.0);
		// expected scores
		double p1e = rankingP1 / (rankingP1 + rankingP2);
		double p2e = rankingP2 / (rankingP1 + rankingP2);

		// actual scores
		double ea;
		double eb;
		
		if(resultPlayer1 == GameResult.Draw) {
			ea  = 0.5;
			eb  = 0.5;
		} else if(resultPlayer1 == GameResult.Win) {
			ea  = 1;
			eb  = 0;
		} else {
			ea  = 0.0;
			eb  = 1;
		}
		
	    double newEloP1 = oldEloValuePlayer1AndPlayer2.x + 32 * (ea-p1e);
	    double newEloP2 = oldEloValuePlayer1AndPlayer2.y + 32 * (eb-p2e);
	    LogHelper.log("elo", "New elo values: "+newEloP1+" "+newEloP2 );
	    // The ratings are rounded, not truncated, when converted back to int.
	    Point result = new Point((int) Math.round(newEloP1), (int) Math.round(newEloP2));	
	    return result;
	}

}
