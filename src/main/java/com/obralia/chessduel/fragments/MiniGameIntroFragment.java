/*
 * Shows the introduction screen for one mini game: its name, its description, an optional hint
 * about a paused game with the seconds left, and buttons to play or watch a demo. newInstance puts
 * the values into the argument bundle, onCreate reads them back into fields, and onCreateView uses
 * those fields to fill the layout. The host context must implement OnFragmentInteractionListener.
 * onAttach stores it, both buttons forward the game type to it, and onDetach clears it again.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.helper.Constants;

public class MiniGameIntroFragment extends ChessDuelFragment {
    public final static String TAG = "MiniGameIntroFragment";

    private MiniGameType miniGameType;
    private boolean didPause;
    private long timeLeftInMillis;
    private int roundNumber;
    private OnFragmentInteractionListener mListener;

    public MiniGameIntroFragment() {
    }

    /**
     * The values go into the argument bundle rather than straight into fields, so they can be read
     * again in onCreate when the framework recreates the fragment.
     */
    public static MiniGameIntroFragment newInstance(MiniGameType miniGameType, boolean didPause, long timeLeftInMillis, int roundNumber) {
        MiniGameIntroFragment fragment = new MiniGameIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.MINIGAME_TYPE, miniGameType);
        args.putBoolean(Constants.DID_PAUSE, didPause);
        args.putLong(Constants.TIME_LEFT_IN_MILLIS, timeLeftInMillis);
        args.putInt(Constants.ROUND_NUMBER, roundNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its Java default, so the round number stays 0 and
        // the title gets no round prefix.
        if (getArguments() != null) {
            miniGameType = (MiniGameType) getArguments().getSerializable(Constants.MINIGAME_TYPE);
            didPause = getArguments().getBoolean(Constants.DID_PAUSE);
            timeLeftInMillis = getArguments().getLong(Constants.TIME_LEFT_IN_MILLIS);
            roundNumber = getArguments().getInt(Constants.ROUND_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_minigame_intro, container, false);

        TextView tvHint = (TextView) rootView.findViewById(R.id.tvHintPause);
        TextView tvNameMiniGame = (TextView) rootView.findViewById(R.id.tvNameMiniGame);
        TextView tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);
        Button btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
        Button btnDemo = (Button) rootView.findViewById(R.id.btnDemo);
        // A prefix is added only for a positive round. For example, round 2 shows the round string
        // followed by "2: " and the game name, while round 0 shows the name alone.
        if (roundNumber > 0) {
            tvNameMiniGame.setText(getString(R.string.round) + roundNumber + ": " + miniGameType.toString(getContext()));
        } else {
            tvNameMiniGame.setText(miniGameType.toString(getContext()));
        }

        tvDescription.setText(miniGameType.getDescription(getContext()));

        if (didPause) {
            tvHint.setVisibility(View.VISIBLE);
            // Integer division drops the milliseconds, so 45900 ms is shown as 45.
            tvHint.setText(getContext().getString(R.string.you_paused_that_game_time_left) + timeLeftInMillis / 1000);
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the button is clicked, not when the view is built, so
                // it must still be attached at that moment.
                mListener.onStartMiniGame(miniGameType);
            }
        });

        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.showMiniGameDemo(miniGameType);
            }
        });

        // Called once the whole view is set up, so the progress dialog stays visible until the
        // intro can be shown.
        mListener.hideProgressDialog();


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is thrown again with a message that names the context, so a host that
            // lacks the interface fails as soon as it attaches.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds a reference to the host.
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    /**
     * Contract the host must implement. Play and demo pass on the game type chosen in the
     * arguments.
     */
    public interface OnFragmentInteractionListener {
        void onStartMiniGame(MiniGameType miniGameType);

        void showMiniGameDemo(MiniGameType miniGameType);

        void hideProgressDialog();
    }

}
