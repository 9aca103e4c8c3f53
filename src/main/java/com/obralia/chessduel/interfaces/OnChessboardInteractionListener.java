/*
 * Callback for a tap on one board square, passed as a BoardField.
 */
package com.obralia.chessduel.interfaces;

import com.obralia.chessduel.enums.BoardField;

public interface OnChessboardInteractionListener {
	void onSquareClicked(BoardField field);
}
