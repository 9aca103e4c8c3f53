/*
 * Main menu screen of the chess app: it shows the player's rank and Elo values and the app
 * version, and offers buttons to start a match, check games and delete the player's snapshot. All
 * game-service work goes through the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener. On each visible resume it shows a progress dialog, checks for
 * matches needing the player (that callback hides the dialog), and starts two independent loads:
 * max Elo from a leaderboard score and current Elo from a snapshot. The two callbacks share maxElo
 * and currentElo, and whichever arrives second sends both to updateMaxElo.
 */
package com.obralia.chessduel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.obralia.chessduel.BuildConfig;
import com.obralia.chessduel.R;
import com.obralia.chessduel.basegameutils.BaseGameActivity;
import com.obralia.chessduel.helper.PreferencesHelper;
import com.obralia.chessduel.models.ChessDuelSnapshotResult;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * A simple {@link ChessDuelFragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link MainFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends ChessDuelFragment implements View.OnClickListener {

    /**
     * Returned by getNameTag to identify this fragment.
     */
    public static final String TAG = "MainFragment";
    /**
     * Host activity, set in onAttach and nulled in onDetach, so it is only usable while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Raw leaderboard score; 0 means the leaderboard result has not arrived yet, which the
     * snapshot callbacks use as a guard.
     */
    private long maxElo;
    /**
     * Current Elo from the snapshot or preferences; 0 means not known yet, which the leaderboard
     * callback checks before calling updateMaxElo.
     */
    private long currentElo;
    private TextView tvRank;
    private RelativeLayout rlParent;
    private ProgressWheel wheelRank;
    private TextView tvCurrentElo;
    private TextView tvMaxElo;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * An empty Bundle is attached so getArguments() is non-null in onCreate.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // onAttach runs before onCreateView, so mListener is already set here.
        mListener.setActionBarTitle(getString(R.string.chessduel));
        final Button btnNewMatch = (Button) rootView.findViewById(R.id.btnNewMatch);
        final Button btnCheckGames = (Button) rootView.findViewById(R.id.btnCheckGames);
        final Button btnDeleteSnapshot = (Button) rootView.findViewById(R.id.btnDeleteSnapshot);
        rlParent = (RelativeLayout) rootView.findViewById(R.id.rlParent);
        tvRank = (TextView) rootView.findViewById(R.id.tvRank);
        tvCurrentElo = (TextView) rootView.findViewById(R.id.tvCurrentElo);
        tvMaxElo = (TextView) rootView.findViewById(R.id.tvMaxElo);
        wheelRank = (ProgressWheel) rootView.findViewById(R.id.wheel_rank);
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tvVersion);
        tvVersion.setText(getContext().getString(R.string.version) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        // Tapping the rank opens an info dialog; the OK button has no listener and only dismisses
        // it.
        tvRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle(R.string.info)
                        .setMessage(R.string.rank_message);


                alertDialogBuilder.setPositiveButton("OK", null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // rank wheel takes half the display width
        ViewGroup.LayoutParams lp = wheelRank.getLayoutParams();
        // Example: on a 1080 px wide display the wheel is 540 px wide and its radius is (540 / 2)
        // * 0.9 = 243 px; the halving is integer division before the float multiply.
        lp.width = getDisplayWidth() / 2;
        wheelRank.setLayoutParams(lp);
        wheelRank.setRimColor(Color.LTGRAY);

        wheelRank.setCircleRadius((int) ((lp.width / 2) * 0.9f));
        wheelRank.setBarWidth(16);
        // Both buttons go through this fragment's onClick switch; the delete button gets its own
        // listener below.
        btnNewMatch.setOnClickListener(this);
        btnCheckGames.setOnClickListener(this);
        btnDeleteSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.removeSnapshotCurrentPlayer();
            }
        });

        // The flag is only stored when OK is pressed, so if the welcome dialog is dismissed
        // another way it appears again the next time the view is created.
        if (!PreferencesHelper.getInstance(getContext()).didShowIntroMessage()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

            alertDialogBuilder.setTitle(R.string.welcome)
                    .setMessage(R.string.welcome_message);


            alertDialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferencesHelper.getInstance(getContext()).setDidShowIntroMessage(true);
                            // After the welcome, the drawer is opened through the host.
                            mListener.openDrawer();

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        return rootView;
    }

    /**
     * Pixel width of the default display; needs the fragment to be attached to an activity.
     */
    private int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * Issues the leaderboard and snapshot requests one after the other without waiting, so their
     * callbacks may arrive in either order; each one only reports both values once the other field
     * is positive.
     */
    public void getEloValues() {
        mListener.getCurrentPlayerMaxElo(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(@NonNull final Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                try {
                    if (loadPlayerScoreResult.getStatus().isSuccess()) {
                        // The raw leaderboard score is taken as the player's max Elo.
                        maxElo = loadPlayerScoreResult.getScore().getRawScore();
                        if(currentElo>0) mListener.updateMaxElo(currentElo, maxElo);
                        if (isAdded()) {
                            tvRank.setText(getString(R.string.rank) + ": " + loadPlayerScoreResult.getScore().getRank());
                            // The larger value is shown as max; e.g. current 1320 and leaderboard
                            // 1250 shows 1320.
                            if(currentElo>maxElo){
                                tvMaxElo.setText(getContext().getString(R.string.max_elo)+(int)currentElo);

                            } else {
                                tvMaxElo.setText(getContext().getString(R.string.max_elo) + (int) loadPlayerScoreResult.getScore().getRawScore());
                            }
                            // Animates the wheel toward full; the callback below rewrites the rank
                            // text on each progress step.
                            wheelRank.setProgress(1.f);
                            wheelRank.setCallback(new ProgressWheel.ProgressCallback() {
                                @Override
                                public void onProgressUpdate(float _progress) {
                                    if (_progress == 1.f) {
                                        tvRank.setText(loadPlayerScoreResult.getScore().getDisplayRank());
                                    } else {
                                        // Counts the displayed rank down from rank + 100 to the
                                        // rank; e.g. rank 7 at progress 0.5 shows 7 + (100 - 50) =
                                        // 57, and at 1.0 the formatted display rank replaces the
                                        // number.
                                        int progress = (int) (loadPlayerScoreResult.getScore().getRank() + (100.f - (_progress * 100.f)));
                                        tvRank.setText(progress + "");
                                    }
                                }
                            });
                        }
                    }

                } catch (NullPointerException e) {
                }

            }
        });
        // Current Elo comes from the saved snapshot; a missing snapshot falls back to preferences
        // or the initial score.
        mListener.getCurrentPlayerEloFromSnapshot(new ChessDuelSnapshotResult() {
            @Override
            public void onResultReceived(int _elo) {
                if (isAdded()) {
                    currentElo = _elo;
                    // A positive maxElo means the leaderboard answered first, so this callback
                    // reports both values.
                    if(maxElo>0) {
                        mListener.updateMaxElo(currentElo, maxElo);
                        if(currentElo>maxElo){
                            if(tvMaxElo!=null) {
                                tvMaxElo.setText(getContext().getString(R.string.max_elo)+(int)currentElo);
                            }
                        }
                    }
                    // The shown value is then reconciled with the locally stored one, which may
                    // overwrite the label.
                    if (tvCurrentElo != null) {
                        tvCurrentElo.setText(getContext().getString(R.string.current_elo) + _elo);
                        syncEloLocalAndDrive(_elo);
                    }

                }

            }

            @Override
            public void onSnapshotDoesNotExist() {
                if (isAdded()) {
                    int currentEloFromPrefs = PreferencesHelper.getInstance(getContext()).getCurrentElo();
                    if (currentEloFromPrefs > 0) {
                        currentElo = currentEloFromPrefs;
                        mListener.writeCurrentPlayerEloToSnapshot(currentEloFromPrefs);
                        tvCurrentElo.setText(getContext().getString(R.string.current_elo) + currentEloFromPrefs);
                        if(maxElo>0) {
                            mListener.updateMaxElo(currentElo, maxElo);
                        }
                    } else {
                        mListener.setInitialScore();
                        tvCurrentElo.setText(getContext().getString(R.string.current_elo) + BaseGameActivity.INITIAL_ELO);
                        currentElo = BaseGameActivity.INITIAL_ELO;
                        if(maxElo>0) {
                            mListener.updateMaxElo(currentElo, maxElo);
                        }
                    }


                }
            }

            @Override
            public Status getStatus() {
                return null;
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only runs when the fragment is added and visible; any exception in this sequence is
            // swallowed.
            if (isAdded() && isVisible()) {
                mListener.showProgressDialog(getString(R.string.loading));
                mListener.showAppBarLayout();
                // The progress dialog shown above is hidden by this check's callback, which only
                // runs when the API client is connected.
                showNotificationIfUserShouldCheckGames();
                getEloValues();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps preferences and the snapshot at the larger value: local 1200 and snapshot 1250 stores
     * 1250 locally; local 1300 and snapshot 1250 writes 1300 to the snapshot; equal values change
     * nothing. The value read back from preferences is then reported to the host and shown.
     */
    void syncEloLocalAndDrive(int currentEloFromDrive) {
        if (isAdded()) {
            int localElo = PreferencesHelper.getInstance(getContext()).getCurrentElo();
            if (localElo < currentEloFromDrive) {
                PreferencesHelper.getInstance(getContext()).setCurrentElo(currentEloFromDrive);
            } else if (localElo > currentEloFromDrive) {
                mListener.writeCurrentPlayerEloToSnapshot(localElo);
            }
            int correctElo = PreferencesHelper.getInstance(getContext()).getCurrentElo();
            mListener.onEloWasSynced(correctElo);
            tvCurrentElo.setText(getContext().getString(R.string.current_elo) + correctElo);
        }
    }


    /**
     * Loads matches where it is the player's turn or the player is invited, and offers a snackbar
     * linking to the games list if there are any.
     */
    public void showNotificationIfUserShouldCheckGames() {
        if (mListener.getApiClient().isConnected()) {
            Games.TurnBasedMultiplayer.loadMatchesByStatus(
                    mListener.getApiClient(), new int[]{TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, TurnBasedMatch.MATCH_TURN_STATUS_INVITED}).
                    setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
                        @Override
                        public void onResult(@NonNull TurnBasedMultiplayer.LoadMatchesResult result) {
                            try {
                                if (isAdded()) {
                                    // The dialog is hidden whether or not any matches were found.
                                    mListener.hideProgressDialog();
                                    // hasData is true if at least one match of either status was
                                    // returned; the snackbar is only shown while the fragment is
                                    // visible.
                                    if (isVisible() && result.getMatches().hasData()) {
                                        Snackbar snackbar =
                                                Snackbar.make(rlParent, R.string.new_game_updates, Snackbar.LENGTH_LONG)
                                                        .setAction(R.string.show, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                checkGames();
                                                            }
                                                        });
                                        snackbar.show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }

                        }
                    });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails immediately with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the new match and check games buttons are routed here.
        switch (v.getId()) {
            case R.id.btnNewMatch:
                mListener.onStartMatchClicked();
                break;
            case R.id.btnCheckGames:
                checkGames();
                break;
        }

    }

    private void checkGames() {
        mListener.onCheckGamesClicked();
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        GoogleApiClient getApiClient();

        void onCheckGamesClicked();

        void hideProgressDialog();

        void showProgressDialog(String message);

        void showAppBarLayout();

        void onStartMatchClicked();

        /**
         * Delivers the current player's leaderboard score to the callback; its raw score becomes
         * maxElo.
         */
        void getCurrentPlayerMaxElo(ResultCallback<Leaderboards.LoadPlayerScoreResult> _callback);

        /**
         * Reports the snapshot Elo through onResultReceived, or calls onSnapshotDoesNotExist if
         * there is none.
         */
        void getCurrentPlayerEloFromSnapshot(ChessDuelSnapshotResult _callback);

        void writeCurrentPlayerEloToSnapshot(int _elo);

        void onEloWasSynced(int cachedElo);

        /**
         * Receives the current Elo and the leaderboard max, in that order.
         */
        void updateMaxElo(long _elo, long _maxElo);

        void setActionBarTitle(String s);

        /**
         * Called when neither a snapshot nor a stored local Elo exists.
         */
        void setInitialScore();

        void removeSnapshotCurrentPlayer();

        void openDrawer();
    }
}
