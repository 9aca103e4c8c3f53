/*
 * Callbacks a mini-game screen implements: set up its own UI, show evaluation, start a demo game.
 */
package com.obralia.chessduel.interfaces;

public interface MiniGameFragmentInterface {
    void initUIMiniGameSpecific();
    void showEvaluationUI();
    void initDemoGame();
}
