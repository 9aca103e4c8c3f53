/*
 * Supplies the result pager with one page per round played so far. getCount reads the page count
 * from the turn's current round number. getItem builds a new result fragment from that round's
 * gameData entry, together with the viewing player's participant id.
 */
package com.obralia.chessduel.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obralia.chessduel.fragments.result.ResultSingleRoundFragment;
import com.obralia.chessduel.models.ChessDuelTurn;

/**
 * The pages of GameResultFragment: one ResultSingleRoundFragment for each mini game of the match.
 */
public class RoundResultAdapter extends FragmentStatePagerAdapter {
    private final ChessDuelTurn turnData;
    private final String currentPlayerParticipantId;

    public RoundResultAdapter(FragmentManager fm, Context context, ChessDuelTurn turnData,
                              String currentPlayerParticipantId) {
        super(fm);
        this.turnData = turnData;
        this.currentPlayerParticipantId = currentPlayerParticipantId;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions start at 0, so page i shows gameData entry i; getCount must not exceed
        // gameData's size, or get throws.
        return ResultSingleRoundFragment.newInstance(turnData.gameData.get(position), currentPlayerParticipantId);
    }

    @Override
    public int getCount() {
        // Rounds not yet reached get no page: a current round number of 2 gives pages 0 and 1.
        return turnData.getCurrentRoundNumber();
    }
}
