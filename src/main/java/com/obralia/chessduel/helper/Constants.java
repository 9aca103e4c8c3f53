/*
 * Holds the shared keys used to put and read values in Bundles and extras, together with ERROR,
 * the value -1, as an error result.
 */
package com.obralia.chessduel.helper;

public class Constants {
	final public static int ERROR = -1;
	final public static String DID_PAUSE = "DID_PAUSE";
	final public static String SHOW_LAST_COMPLETED_MINIGAME = "SHOW_LAST_COMPLETED_MINIGAME";
	final public static String ROUND_NUMBER = "ROUND_NUMBER";
	/**
	 * The same key must be used on both sides: ResultSingleRoundFragment writes with it in
	 * newInstance and reads with it in onCreate.
	 */
	final public static String MINIGAME = "MINIGAME";
	final public static String CURRENT_PLAYER_PARTICIPANT_ID = "CURRENT_PLAYER_PARTICIPANT_ID";
	final public static String ON_EXIT_START_CHOOSEGAMEFRAGMENT = "ON_EXIT_START_CHOOSEGAMEFRAGMENT";
	final public static String TURN_DATA = "TURN_DATA";
	final public static String RESULT_DATA = "RESULT_DATA";
	final public static String TOTAL_TIME_IN_MILLIS = "TOTAL_TIME_IN_MILLIS";
	final public static String TIME_LEFT_IN_MILLIS = "TIME_LEFT_IN_MILLIS";
	final public static String MINIGAME_TYPE = "MINIGAME_TYPE";
	final public static String TURNBASED_MATCH = "TURNBASED_MATCH";
}
