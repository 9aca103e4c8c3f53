/*
 * Empty model class with no fields or methods.
 */
package com.obralia.chessduel.models;

public class ChessLevel {
}
