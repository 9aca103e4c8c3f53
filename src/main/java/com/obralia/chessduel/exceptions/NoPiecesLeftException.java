package com.obralia.chessduel.exceptions;

/**
 * Is thrown when no pieces are left to be removed, therefore only playable with king to king
 */
public class NoPiecesLeftException extends Exception {

}
