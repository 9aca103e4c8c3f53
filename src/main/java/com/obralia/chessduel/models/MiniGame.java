/*
 * Aggregates a mini game made of several ElementaryGame rounds, summing each player's per-round
 * results into a MiniGameResultData and deciding whether the game has started or finished. A
 * round's result map may be null until a player reports, so most methods catch
 * NullPointerException. A pause flag is kept together with a time offset; clearing the flag resets
 * the offset.
 */
package com.obralia.chessduel.models;

import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.helper.GameHelper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MiniGame implements Serializable {

	private MiniGameType miniGameType;
	private GameColorMode gameColorMode;
	protected List<ElementaryGame> elementaryGames;
	private int numberOfRound;
	private boolean didLastUserPause;
	private long timeAfterPauseInMillis;
	
	/**
	 * The opponent is any result key other than the participant, taken from the last round that
	 * has one; with no such key the opponent id stays empty, and its summed result has zero counts
	 * and time.
	 */
	public GameResult getGameResultForParticipant(String participantId){
		String opponentParticipantId="";
		for(ElementaryGame elementaryGame:elementaryGames){
			try{
				for(String playerId:elementaryGame.getResultPlayers().keySet()){
					if(!playerId.equals(participantId)){
						opponentParticipantId=playerId;
						break;
					}
				}
			}catch(Exception ex){
				//NO OPPONENT INFORMATION
			}
		}
		//FIND RESULT FOR PLAYER AND FOR OPPONENT
		MiniGameResultData resultParticipant = getResultForPlayer(participantId);
		MiniGameResultData resultOpponent = getResultForPlayer(opponentParticipantId);

		return resultParticipant.compareReturnResultForThis(resultOpponent);

	}
	
	/**
	 * True as soon as any round has at least one result; a null map met first ends the scan with
	 * false.
	 */
	public boolean isGameAlreadyStarted(){
		boolean result=false;
		try{
			for(ElementaryGame elementaryGame:elementaryGames){
				if(elementaryGame.getResultPlayers().size()>0){
					result=true;
					break;
				}
			}
		}catch(NullPointerException ex){}
		
		return result;
	}
	
	/**
	 * Skips leading rounds whose result map is empty and returns true at the first round with a
	 * result; a null map stops the scan with false.
	 */
	public boolean isAlreadyStarted(){
		boolean result=false;
		for(ElementaryGame elementaryGame:elementaryGames){
			try{
				if(elementaryGame.getResultPlayers().size()<=0){
					continue;
				}
				result=true;
			}catch(NullPointerException ex){}
			break;
		}
		
		return result;
	}
	
	/**
	 * Player ids come only from the first round's results; a null map there gives an empty list.
	 */
	public LinkedList<MiniGameResultData> getResultsForAllPlayers(){
		LinkedList<MiniGameResultData> result=new LinkedList<MiniGameResultData>();
		
		try{
			for(String key:elementaryGames.get(0).getResultPlayers().keySet()){
				result.add(getResultForPlayer(key));
			}
		}catch(NullPointerException ex){}
		
		
		return result;
	}

	
	/**
	 * Sums time, correct and wrong counts over every round where the player has a result, then
	 * caps the time at GameHelper.getMiniGameTime for this type. Rounds of 40000 and 30000 ms give
	 * 70000, lowered to the limit if that is smaller.
	 */
	public MiniGameResultData getResultForPlayer(String playerId){
		MiniGameResultData result=new MiniGameResultData();
		result.setPlayerId(playerId);
		result.setMiniGameType(miniGameType);
			
		int correct=0;
		int wrong=0;
		long timeInMillis = 0;
		
		for(ElementaryGame elementaryGame:elementaryGames){
			MiniGameResultElementar resultElementar = elementaryGame.getResultForPlayer(playerId);
			if(resultElementar!=null){
				timeInMillis+=resultElementar.getTimeInMillis();
				correct+=resultElementar.getCorrectSolved();
				wrong+=resultElementar.getWrongSolved();
			}
		}
		
		if(timeInMillis>GameHelper.getMiniGameTime(miniGameType))
			timeInMillis=GameHelper.getMiniGameTime(miniGameType);
		
		result.setCorrect(correct);
		result.setWrong(wrong);
		result.setTime(timeInMillis);
		
		return result;
	}
	
	/**
	 * Decided by the first round that has more than one result while no pause is flagged, which
	 * returns true. A round with a null map met first returns false, and if every round is skipped
	 * the answer is false.
	 */
	public boolean didAllPlayersFinish(){
		boolean result=true;
		
		for(ElementaryGame elementaryGame:elementaryGames){
			try{
				if(elementaryGame.getResultPlayers().size()<=1){
					continue;
				}
				if(didLastUserPause){
					continue;
				}
			}catch(NullPointerException ex){
				result=false;
			}
			return result;
		}
		result=false;
		return result;
	}
	
	public MiniGameType getMiniGameType() {
		return miniGameType;
	}
	public void setMiniGameType(MiniGameType miniGameType) {
		this.miniGameType = miniGameType;
	}
	public GameColorMode getGameColorMode() {
		return gameColorMode;
	}
	public void setGameColorMode(GameColorMode gameColorMode) {
		this.gameColorMode = gameColorMode;
	}
	public int getNumberOfRound() {
		return numberOfRound;
	}
	public void setNumberOfRound(int numberOfRound) {
		this.numberOfRound = numberOfRound;
	}
	public boolean didLastUserPause() {
		return didLastUserPause;
	}
	/**
	 * Clearing the pause flag also resets the time after pause to 0.
	 */
	public void setDidLastUserPause(boolean didLastUserPause) {
		this.didLastUserPause = didLastUserPause;
		if(!didLastUserPause){
			setTimeAfterPauseInMillis(0L);
		}
	}
	public long getTimeAfterPauseInMillis() {
		return timeAfterPauseInMillis;
	}
	public void setTimeAfterPauseInMillis(long timeAfterPauseInMillis) {
		this.timeAfterPauseInMillis = timeAfterPauseInMillis;
	}


	public List<ElementaryGame> getElementaryGames() {
		return elementaryGames;
	}

	public void setElementaryGames(List<ElementaryGame> elementaryGames) {
		this.elementaryGames = elementaryGames;
	}
	
	public String resultsToString(){
		int index=0;
		String resultString="RESULT MiniGame: "+miniGameType.toString();
		
		for(ElementaryGame elementaryGame:getElementaryGames()){
			resultString+="\n"+(index+1)+". elementaryGame: ";
			try{
				for(MiniGameResultElementar resultElementar: elementaryGame.getResultPlayers().values()){
					resultString+="  "+resultElementar.toString();
				}
			}catch(NullPointerException ex){
				resultString+="null";
			}
			index++;
		}
		return resultString;
	}

}
