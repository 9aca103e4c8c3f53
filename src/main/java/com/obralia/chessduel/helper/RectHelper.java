/*
 * Scales a Rect around its centre by a factor, keeping the centre fixed; a factor of zero or less
 * returns null.
 */
package com.obralia.chessduel.helper;

import android.graphics.Rect;

public class RectHelper {
	
	public static Rect changeRectByFactorCenterAligned(Rect rect, float factor) {
		Rect result = null;
		if(factor>0) {
	    	float width = rect.width() * factor;
	    	float height = rect.height() * factor;
	    	// rect.height()/2 uses integer division. For (0,0,100,50) and factor 0.5, this gives
	    	// left 25, top 12.5, right 75 and bottom 37.5, which are truncated to
	    	// Rect(25,12,75,37).
	    	float top = rect.top + rect.height()/2 - height/2;
	    	float bottom = top + height;
	    	float left = rect.left + rect.width()/2 - width/2;
	    	float right = left + width;
			result = new Rect((int) left, (int) top, (int) right, (int) bottom);			
		}
	    return result;
		
	}

}
