/*
 * Holds a list of integer Elo values, set and read as a whole list.
 */
package com.obralia.chessduel.models;

import java.util.LinkedList;

public class SnapshotData {

	private LinkedList<Integer> eloValues;

	public LinkedList<Integer> getEloValues() {
		return eloValues;
	}

	public void setEloValues(LinkedList<Integer> eloValues) {
		this.eloValues = eloValues;
	}
	
}
