/*
 * Shows the result of one mini game round: a "round N/3" heading, the game type, and a nested
 * result fragment. The flag from newInstance decides whether the listener's last completed mini
 * game or its current one is shown. If all players finished, the result fragment lists every
 * player's result; otherwise it shows only this player's result. The exit button's label and click
 * action depend on that same flag, on whether all players finished, and on whether the match is
 * over. All match state comes from the host, which must implement OnFragmentInteractionListener
 * between onAttach and onDetach.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.R;
import com.obralia.chessduel.fragments.result.MiniGameResultAllPlayersFragment;
import com.obralia.chessduel.fragments.result.MiniGameResultOnePlayerFragment;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.models.MiniGame;

public class MiniGameOutroFragment extends ChessDuelFragment {
    public final static String TAG = "MiniGameOutroFragment";

    /**
     * Package-private flag, read both while building the view and later inside the exit button's
     * click handler.
     */
    boolean showLastCompletedMiniGame;
    private OnFragmentInteractionListener mListener;

    public MiniGameOutroFragment() {
    }

    public static MiniGameOutroFragment newInstance(boolean showLastCompletedMiniGame) {
        MiniGameOutroFragment fragment = new MiniGameOutroFragment();
        Bundle args = new Bundle();
        args.putBoolean(Constants.SHOW_LAST_COMPLETED_MINIGAME, showLastCompletedMiniGame);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showLastCompletedMiniGame = getArguments().getBoolean(Constants.SHOW_LAST_COMPLETED_MINIGAME);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mini_game_outro, container, false);

        TextView tvHeading = (TextView) rootView.findViewById(R.id.tvHeading);
        TextView tvMiniGameType = (TextView) rootView.findViewById(R.id.tvMiniGameType);
        Button btnExit = (Button) rootView.findViewById(R.id.btnExit);

        int roundNumber;
        final MiniGame miniGame;
        if (showLastCompletedMiniGame) {
            miniGame = mListener.getLastCompletedMiniGame();
            // The listener's round number has already moved past the completed game, so one is
            // subtracted. For example, a current round of 3 makes the heading show round 2.
            roundNumber = mListener.getCurrentRoundNumber() - 1;
            tvMiniGameType.setText(mListener.getLastCompletedMiniGame().getMiniGameType().toString(getContext()));
        } else {
            miniGame = mListener.getCurrentMiniGame();
            roundNumber = mListener.getCurrentRoundNumber();
            tvMiniGameType.setText(mListener.getCurrentMiniGame().getMiniGameType().toString(getContext()));
        }

        // The heading always uses 3 as the total number of rounds.
        tvHeading.setText(getContext().getString(R.string.round) + roundNumber + "/3");

        // The result fragment replaces whatever the activity's support fragment manager holds in
        // fragment_container. commitAllowingStateLoss commits even after the activity state was
        // saved, and in that case the change may be lost when the state is restored.
        if (miniGame.didAllPlayersFinish()) {
            MiniGameResultAllPlayersFragment miniGameResultAllPlayersFragment = MiniGameResultAllPlayersFragment.newInstance(miniGame.getResultsForAllPlayers());
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, miniGameResultAllPlayersFragment).commitAllowingStateLoss();
        } else {
            // This player's result is looked up by the participant id that the listener derives
            // from the current match.
            MiniGameResultOnePlayerFragment miniGameResultOnePlayerFragment = MiniGameResultOnePlayerFragment.newInstance(miniGame.getResultForPlayer(mListener.getMyParticipantId(mListener.getCurrentMatch())));
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, miniGameResultOnePlayerFragment).commitAllowingStateLoss();
        }

        // If all players finished and the match is still running, the label becomes next round. If
        // the match is finished, it becomes next. Otherwise the label from the layout stays.
        if (miniGame.didAllPlayersFinish() && !mListener.isMatchFinished()) {
            btnExit.setText(getString(R.string.next_round));
        } else if (mListener.isMatchFinished()) {
            btnExit.setText(getString(R.string.next));
        }

        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In last-completed mode a click moves on to the next or current mini game.
                // Otherwise it reports the exit together with whether all players finished.
                if (showLastCompletedMiniGame) {
                    mListener.showFragmentToPlayNextOrCurrentMiniGame();
                } else {
                    mListener.onExitMiniGameOutro(miniGame.didAllPlayersFinish());
                }
            }
        });

        // Hidden only after the result fragment is committed and the button is set up.
        mListener.hideProgressDialog();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    /**
     * Host contract. getLastCompletedMiniGame and getCurrentMiniGame must return a non-null game,
     * because onCreateView uses their result without a check.
     */
    public interface OnFragmentInteractionListener {
        boolean isMatchFinished();
        int getCurrentRoundNumber();
        void onExitMiniGameOutro(boolean showOutroEveryPlayer);
        MiniGame getCurrentMiniGame();
        MiniGame getLastCompletedMiniGame();
        void showFragmentToPlayNextOrCurrentMiniGame();
        String getMyParticipantId(TurnBasedMatch currentMatch);
        TurnBasedMatch getCurrentMatch();
        void hideProgressDialog();
    }

}
