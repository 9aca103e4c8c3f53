/*
 * Turns durations, differences and accuracies into short display strings, and converts Joda
 * DateTime values to and from fixed text patterns. The duration methods all split milliseconds
 * with TimeUnit, and formatMillisDifference reuses the abbreviated form of
 * formatMillisInMinSecMil.
 */
package com.obralia.chessduel.helper;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Formatter {
	
	/**
	 * Below one minute the output shows seconds and hundredths; otherwise it shows minutes and
	 * seconds. For example, 7345 ms gives " 7.34s" and 125000 ms gives " 2:05m". %2d pads single
	 * digits with a leading space.
	 */
	public static String formatMillisInMinSecMil(long millis, boolean abbreviatedTimeUnit) {
		String result = null;
		if(abbreviatedTimeUnit) {
			result = (TimeUnit.MILLISECONDS.toMinutes(millis) <= 0) ?  
					String.format("%2d.%02ds", 
							TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
							(TimeUnit.MILLISECONDS.toMillis(millis) % TimeUnit.SECONDS.toMillis(1))/10)
					: 
					String.format("%2d:%02dm", 
						TimeUnit.MILLISECONDS.toMinutes(millis),
						TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
		} else {
			result = (TimeUnit.MILLISECONDS.toMinutes(millis) <= 0) ?  
					String.format("%2d.%02d seconds", 
							TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
							(TimeUnit.MILLISECONDS.toMillis(millis) % TimeUnit.SECONDS.toMillis(1))/10)
					:
					String.format("%2d:%02d minutes", 
						TimeUnit.MILLISECONDS.toMinutes(millis),
						TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
			
		}
				
		return result;
	}
	
	public static String formatMillisDifferenceToSeconds(long millis) {
		String result = null;
		// A zero difference returns this fixed literal instead of a formatted value.
		if(millis == 0) result = "-0.0s";
		else {
			// The sign is stored separately and the value is made positive, so the modulo
			// arithmetic below works on a non-negative number. For example, -250 gives "- 0.25s"
			// and 1500 gives "+ 1.50s".
			String plusOrMinus = "+";
			if(millis < 0) {
				plusOrMinus = "-";
				millis *= (-1);
			}
			result = plusOrMinus + String.format("%2d.%02ds", 
						TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
						(TimeUnit.MILLISECONDS.toMillis(millis) % TimeUnit.SECONDS.toMillis(1))/10);
		}
		
		return result;
	}
	
	public static String formatMillisDifference(long substractFromMillis, long substractTheseMillis) {
		String result = null;
		if(substractFromMillis == substractTheseMillis) {
			result = "-0.0s";
			
		} else {
			String plusOrMinus = "+";
			if(substractFromMillis < substractTheseMillis) {
				plusOrMinus = "-";				
			}
			// The sign comes from the comparison and the magnitude from the absolute difference.
			// For example, 10000 minus 12500 gives "-" followed by " 2.50s".
			long millis = Math.abs(substractFromMillis - substractTheseMillis);
			result = plusOrMinus + formatMillisInMinSecMil(millis, true);			
		}
		
		return result;
	}
	
	public static String formatAccuracy(float i) {
		Log.d("format", String.valueOf(i));
		// The cast truncates toward zero, so 87.9 becomes "87%".
		int percent = (int) i;
		
		return percent+"%";
	}

	public static String formatSugarOrmFriendly(DateTime dateTime) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
		return formatter.print(dateTime);
	} 

	public static String formatYearMonthDay(DateTime dateTime) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		return formatter.print(dateTime);
	}
	
	/**
	 * This uses the same pattern as formatSugarOrmFriendly, so it parses that method's output.
	 * Seconds are not part of the pattern and are lost on a round trip. Joda's parseDateTime
	 * throws IllegalArgumentException for text that does not match the pattern.
	 */
	public static DateTime getDateTimeFromSugarOrmFriendlyString(String dateString) {
		DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
		DateTime dateTime = format.parseDateTime(dateString);
		return dateTime;
	}
}
