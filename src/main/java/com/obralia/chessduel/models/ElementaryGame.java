/*
 * Holds the state of one round within a mini game: the piece placements to show, the color mode,
 * the selected square with its legal moves and attacked squares, and the results reported by each
 * player. Results are kept in a map keyed by user id. The map is created on the first addResult or
 * setResultForPlayer call, so it may still be null before then.
 */
package com.obralia.chessduel.models;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.GameColorMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ElementaryGame implements Serializable{

	private LinkedList<MiniGameElement> dataList;
	private GameColorMode gameColorMode;
	private List<BoardField> legalMovesForSelectedPiece;
	private ChessboardField selectedField;
	private Set <BoardField> attackedFields;
	private HashMap<String,MiniGameResultElementar> resultPlayers;
	
	public LinkedList<MiniGameElement> getDataList() {
		return dataList;
	}
	public void setDataList(LinkedList<MiniGameElement> dataList) {
		this.dataList = dataList;
	}
	public GameColorMode getGameColorMode() {
		return gameColorMode;
	}
	public void setGameColorMode(GameColorMode gameColorMode) {
		this.gameColorMode = gameColorMode;
	}
	
	public List<BoardField> getLegalMovesForSelectedPiece() {
		return legalMovesForSelectedPiece;
	}
	public void setLegalMovesForSelectedPiece(
			List<BoardField> legalMovesForSelectedPiece) {
		this.legalMovesForSelectedPiece = legalMovesForSelectedPiece;
	}
	public ChessboardField getSelectedField() {
		return selectedField;
	}
	public void setSelectedField(ChessboardField selectedField) {
		this.selectedField = selectedField;
	}
	public Set<BoardField> getAttackedFields() {
		return attackedFields;
	}
	public void setAttackedFields(Set<BoardField> attackedFields) {
		this.attackedFields = attackedFields;
	}
	
	/**
	 * Returns null both for an unknown player and when no result has been stored yet, since the
	 * null map's NullPointerException is caught.
	 */
	public MiniGameResultElementar getResultForPlayer(String playerId){
		MiniGameResultElementar result = null;
		try{
			result = resultPlayers.get(playerId);
		}catch(NullPointerException ex){}
		
		return result;
	}
	
	/**
	 * A second result for the same user is merged into the stored one rather than replacing it:
	 * stored 2 correct, 1 wrong, 5000 ms plus new 1 correct, 0 wrong, 3000 ms gives 3 correct, 1
	 * wrong and 8000 ms. Null results are ignored.
	 */
	public void addResult(MiniGameResultElementar result){
		if(result!=null){
			if(resultPlayers==null){
				resultPlayers = new HashMap<String, MiniGameResultElementar>();
			}
			if(resultPlayers.containsKey(result.getIdUser())){
				MiniGameResultElementar oldResult = resultPlayers.get(result.getIdUser());
				oldResult.add(result);
				resultPlayers.put(result.getIdUser(), oldResult);
			}else{
				resultPlayers.put(result.getIdUser(), result);
			}
		}
	}
	
	/**
	 * Unlike addResult, this overwrites any earlier result of the user.
	 */
	public void setResultForPlayer(MiniGameResultElementar result){
		if(resultPlayers==null){
			resultPlayers = new HashMap<String, MiniGameResultElementar>();
		}
		resultPlayers.put(result.getIdUser(), result);
	}
	public HashMap<String, MiniGameResultElementar> getResultPlayers() {
		return resultPlayers;
	}
	public void setResultPlayers(HashMap<String, MiniGameResultElementar> resultPlayers) {
		this.resultPlayers = resultPlayers;
	}
}
