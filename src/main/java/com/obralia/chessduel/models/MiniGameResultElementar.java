/*
 * Counts one user's correctly and wrongly solved problems and the elapsed time for a round, and
 * can merge another such record into itself.
 */
package com.obralia.chessduel.models;

import java.io.Serializable;

public class MiniGameResultElementar implements Serializable{

	private String idUser;
	private long timeInMillis;
	private int correctSolved;
	private int wrongSolved;
	public static long NO_TIME_MEASURED = -1;
	
	/**
	 * Starts with zero counts; time keeps its default of 0.
	 */
	public MiniGameResultElementar(String userId){
		idUser=userId;
		correctSolved=0;
		wrongSolved=0;
	}
	
	/**
	 * Adds exactly one to either the correct or the wrong count.
	 */
	public void update(boolean userSolvedProblemCorrect){
		if(userSolvedProblemCorrect)
			correctSolved++;
		else
			wrongSolved++;
	}
	
	/**
	 * Merges only when the user ids match ignoring case; otherwise the call does nothing. Adding 1
	 * correct and 2000 ms to 3 correct and 5000 ms gives 4 correct and 7000 ms.
	 */
	public void add(MiniGameResultElementar gameResultElementar){
		if(idUser.equalsIgnoreCase(gameResultElementar.getIdUser())){
			timeInMillis+=gameResultElementar.getTimeInMillis();
			correctSolved+=gameResultElementar.getCorrectSolved();
			wrongSolved+=gameResultElementar.getWrongSolved();
		}
	}
	
	/**
	 * Records a single attempt: one count is set to 1 and the other to 0.
	 */
	public MiniGameResultElementar(String idUser, long timeInMillis, boolean userSolvedProblemCorrect) {
		super();
		this.idUser = idUser;
		this.timeInMillis = timeInMillis;
		if(userSolvedProblemCorrect){
			correctSolved=1;
			wrongSolved=0;
		}else{
			wrongSolved=1;
			correctSolved=0;
		}
			
	}
	
	public MiniGameResultElementar(String idUser, long timeInMillis, int correctAttempts,int wrongAttempts) {
		super();
		this.idUser = idUser;
		this.timeInMillis = timeInMillis;
		correctSolved=correctAttempts;
		wrongSolved=wrongAttempts;
	}
	
	@Override
	public String toString(){
		return "User: "+idUser+" Time:"+timeInMillis+" Correct:"+correctSolved+" Wrong:"+wrongSolved;
	}
	
	/**
	 * Total attempts, correct plus wrong: 3 correct and 2 wrong give 5.
	 */
	public int getNumberOfSolvedElements(){
		return wrongSolved+correctSolved;
	}

	
	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}

	public int getCorrectSolved() {
		return correctSolved;
	}

	public void setCorrectSolved(int correctSolved) {
		this.correctSolved = correctSolved;
	}

	public int getWrongSolved() {
		return wrongSolved;
	}

	public void setWrongSolved(int wrongSolved) {
		this.wrongSolved = wrongSolved;
	}
	
	
}
