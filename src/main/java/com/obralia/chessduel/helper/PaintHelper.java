package com.obralia.chessduel.helper;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Square fills for the evaluation of a board: green for a right answer, red for a wrong one, in
 * the colours ChessboardField uses for its evaluation paints.
 */
public class PaintHelper {

    public static Paint getPaintCorrectSquare() {
        return fill(Color.rgb(154, 205, 50));
    }

    public static Paint getPaintWrongSquare() {
        return fill(Color.rgb(200, 0, 0));
    }

    private static Paint fill(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }
}
