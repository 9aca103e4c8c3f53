/*
 * Shows the end-of-match summary for the current player once a turn-based match is over.
 * onCreateView binds the views, starts loading both players' avatars in the background and asks
 * the host for the current player's rating from a snapshot. Only when that rating arrives does
 * onReceivedCurrentPlayersElo fill the heading, both ratings with their change, both names and a
 * pager of round results. All match and turn data comes from the host through
 * OnFragmentInteractionListener, which is set in onAttach and cleared in onDetach. For that reason
 * each late callback checks isAdded before using the host or the views.
 */
package com.obralia.chessduel.fragments.result;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.R;
import com.obralia.chessduel.adapter.RoundResultAdapter;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.fragments.ChessDuelFragment;
import com.obralia.chessduel.helper.LogHelper;
import com.obralia.chessduel.helper.PreferencesHelper;
import com.obralia.chessduel.models.ChessDuelSnapshotResult;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.makeramen.roundedimageview.RoundedImageView;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GameResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GameResultFragment extends ChessDuelFragment {
    /**
     * Returned by getNameTag to identify this fragment.
     */
    public final static String TAG = "GameResultFragment";

    /**
     * Bound in onCreateView and written again by onReceivedCurrentPlayersElo, so they must be set
     * before the snapshot callback runs.
     */
    TextView tvHeading;
    TextView tvNameCurrentPlayer;
    TextView tvNameOpponentPlayer;
    TextView tvEloNewCurrentPlayer;
    TextView tvEloNewOpponentPlayer;
    RoundedImageView ivCurrentPlayer;
    RoundedImageView ivOpponent;
    ViewPager pager;
    CirclePageIndicator indicator;

    /**
     * The host activity; non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public GameResultFragment() {
    }

    /**
     * The arguments bundle stays empty because every value this screen shows is read from the
     * host.
     */
    public static GameResultFragment newInstance() {
        GameResultFragment fragment = new GameResultFragment();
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

    /**
     * Builds a signed change suffix with a leading space, with the new value first and the old one
     * second. For example, 1215 vs 1200 gives " (+15)". 1190 vs 1200 gives " (-10)", because the
     * negative int prints its own minus sign. Equal values give " (+-0)".
     */
    String getEloDelta(int currentElo, int previousElo){
        String scoreDelta;

        int eloDelta = currentElo - previousElo;
        if(eloDelta<0){
            scoreDelta =" ("+eloDelta+")";
        }else if(eloDelta==0){
            scoreDelta=" (+-"+eloDelta+")";
        }else{
            scoreDelta=" (+"+eloDelta+")";
        }

        return scoreDelta;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_game_result, container, false);
        // Shown before the match data is read; both snapshot callbacks and the end of
        // onReceivedCurrentPlayersElo hide it.
        mListener.showProgressDialog(getString(R.string.loading_results));
        tvHeading = (TextView)rootView.findViewById(R.id.tvHeading);
        tvNameCurrentPlayer = (TextView)rootView.findViewById(R.id.tvNameCurrentPlayer);
        tvNameOpponentPlayer =(TextView)rootView.findViewById(R.id.tvNameOpponentPlayer);
        tvEloNewCurrentPlayer =(TextView)rootView.findViewById(R.id.tvEloNewCurrentPlayer);
        tvEloNewOpponentPlayer = (TextView)rootView.findViewById(R.id.tvEloNewOpponentPlayer);
        ivCurrentPlayer = (RoundedImageView) rootView.findViewById(R.id.ivCurrentPlayer);
        ivOpponent = (RoundedImageView)rootView.findViewById(R.id.ivOpponentPlayer);
        pager = (ViewPager)rootView.findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator)rootView.findViewById(R.id.circles);

        Button btnExit = (Button)rootView.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onExitGameResultFragment();
            }
        });

        // Both players are found from the participant ids the host reports.
        // onReceivedCurrentPlayersElo instead finds the opponent by scanning the match's
        // participants.
        Player currentPlayer = mListener.getCurrentMatch().getParticipant(mListener.getCurrentPlayerParticipantId()).getPlayer();
        Player opponentPlayer = mListener.getCurrentMatch().getParticipant(mListener.getOpponentParticipantId()).getPlayer();

        try {
            // The image arrives asynchronously, and pawn_board_bg is the default resource for the
            // load. The isAdded check stops the drawable from being set after the fragment is
            // removed.
            ImageManager.create(getContext()).loadImage(
                    new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                            if (isAdded())
                                ivCurrentPlayer.setImageDrawable(drawable);
                        }
                    }, currentPlayer.getIconImageUri(), R.drawable.pawn_board_bg);
        }catch(NullPointerException e){
            //ignore when no photo
        }

        try {
            ImageManager.create(getContext()).loadImage(
                    new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                            if (isAdded())
                                ivOpponent.setImageDrawable(drawable);
                        }
                    }, opponentPlayer.getIconImageUri(), R.drawable.pawn_board_bg);
        }catch(NullPointerException e){
            //ignore when no photo
        }

        mListener.showProgressDialog(getContext().getString(R.string.loading_results));

        // The rest of the screen is filled only when the snapshot rating arrives, in
        // onReceivedCurrentPlayersElo, or with the rating in the preferences when there is no
        // snapshot. isAdded is checked first because onDetach clears mListener.
        mListener.getCurrentPlayerEloFromSnapshot(new ChessDuelSnapshotResult() {
            @Override
            public void onResultReceived(int elo) {
                if(isAdded()) {
                    mListener.hideProgressDialog();
                    onReceivedCurrentPlayersElo(elo);
                }
            }

            @Override
            public void onSnapshotDoesNotExist() {
                if(isAdded()) {
                    mListener.hideProgressDialog();
                    onReceivedCurrentPlayersElo(PreferencesHelper.getInstance(getContext()).getCurrentElo());
                }
            }

            @Override
            public Status getStatus() {
                return null;
            }

        });

        // Returned before the rating is known, so the layout's own texts show until the snapshot
        // callback fills them.
        return rootView;
    }

    /**
     * The elo argument is the rating shown for the current player, while every change shown is
     * taken from the turn data's start and end scores. Because of this, the number and its change
     * can come from different sources. The win, draw or loss is read from the turn data for the
     * current participant id.
     */
    void onReceivedCurrentPlayersElo(final int elo){
        GameResult resultCurrentPlayer = mListener.getTurnData().getGameResultForParticipantId(mListener.getCurrentPlayerParticipantId());
        LogHelper.log("GameResultFragment: player " + mListener.getCurrentPlayerParticipantId() + " " + resultCurrentPlayer.toString());

        int eloCurrentPlayerOnMatchStart = 0;
        int eloCurrentPlayerOnMatchEnd = 0;
        int eloOpponentPlayerOnMatchStart = 0;
        int eloOpponentPlayerOnMatchEnd = 0;

        // The turn data stores scores per role, creator and invitee, so the role decides which
        // pair belongs to whom. When the current player created the match, the creator's scores
        // are theirs and the invitee's are the opponent's, and otherwise the pairs swap. Example:
        // creator start 1200, end 1215, current player is creator, so their change reads " (+15)".
        boolean isCurrentPlayerMatchCreator = mListener.getCurrentMatch().getCreatorId().equalsIgnoreCase(mListener.getCurrentPlayerParticipantId());

        //get player elo from match start
        if(isCurrentPlayerMatchCreator){
            eloCurrentPlayerOnMatchStart = mListener.getTurnData().getScoreMatchCreatorOnMatchStart();
        }else{
            eloCurrentPlayerOnMatchStart = mListener.getTurnData().getScoreMatchInviteeOnMatchStart();
        }

        //get player elo from match end
        if(isCurrentPlayerMatchCreator){
            eloCurrentPlayerOnMatchEnd = mListener.getTurnData().getScoreMatchCreatorOnMatchEnd();
        }else{
            eloCurrentPlayerOnMatchEnd =  mListener.getTurnData().getScoreMatchInviteeOnMatchEnd();
        }

        //get opp elo from match end
        if(isCurrentPlayerMatchCreator){
            eloOpponentPlayerOnMatchEnd =  mListener.getTurnData().getScoreMatchInviteeOnMatchEnd();
        }else{
            eloOpponentPlayerOnMatchEnd = mListener.getTurnData().getScoreMatchCreatorOnMatchEnd();
        }

        //get opp player elo from match start
        if(isCurrentPlayerMatchCreator){
            eloOpponentPlayerOnMatchStart = mListener.getTurnData().getScoreMatchInviteeOnMatchStart();
        }else{
            eloOpponentPlayerOnMatchStart = mListener.getTurnData().getScoreMatchCreatorOnMatchStart();
        }

        // The heading's current text gets a prefix and a tail: the result word, then the layout's
        // text, then elo and the change. Example: with elo 1215 and scores 1200 to 1215, a win
        // ends in " 1215 (+15)". Only a win unlocks the achievement. A draw keeps the default
        // color, and any other result value leaves the heading untouched.
        if(resultCurrentPlayer == GameResult.Win){
            mListener.unlockAchievement(getString(R.string.achievement_win_your_first_chessduel));
            tvHeading.setTextColor(getResources().getColor(R.color.green_correct));
            tvHeading.setText("WIN " + tvHeading.getText() + " " + elo + getEloDelta(eloCurrentPlayerOnMatchEnd, eloCurrentPlayerOnMatchStart));
        }else if(resultCurrentPlayer==GameResult.Draw){
            tvHeading.setText("DRAW " + tvHeading.getText()  +" " + elo + getEloDelta(eloCurrentPlayerOnMatchEnd, eloCurrentPlayerOnMatchStart));
        }else if(resultCurrentPlayer==GameResult.Defeat){
            tvHeading.setTextColor(getResources().getColor(R.color.red));
            tvHeading.setText("LOSS " + tvHeading.getText()  +" " + elo + getEloDelta(eloCurrentPlayerOnMatchEnd, eloCurrentPlayerOnMatchStart));
        }

        // The opponent's shown rating is their end score from the turn data, not a snapshot value.
        tvEloNewCurrentPlayer.setText(elo + getEloDelta(eloCurrentPlayerOnMatchEnd, eloCurrentPlayerOnMatchStart));
        tvEloNewOpponentPlayer.setText(eloOpponentPlayerOnMatchEnd+getEloDelta(eloOpponentPlayerOnMatchEnd, eloOpponentPlayerOnMatchStart));


        //get max elo of current player
        mListener.getCurrentPlayerMaxElo(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                // The leaderboard result can come back after the fragment is removed, and holds
                // no score while the player has none on the leaderboard.
                if(!isAdded() || loadPlayerScoreResult.getScore() == null){
                    return;
                }
                long maxElo = loadPlayerScoreResult.getScore().getRawScore();
                if(maxElo>elo){

                }
            }
        });

        //get opponents name
        String opponentParticipantId = "";
        TurnBasedMatch match = mListener.getCurrentMatch();
        // Picks the first participant id that differs, ignoring case, from the current player's.
        // If no id differs, the empty string stays.
        for(String participantId : match.getParticipantIds()){
            if(!participantId.equalsIgnoreCase(mListener.getCurrentPlayerParticipantId()))
            {
                opponentParticipantId = participantId;
                break;
            }
        }

        // Names longer than 15 characters are cut to 15. The current player's name then gets
        // "...(you)", or " (you)" when it was not cut. The opponent's name only gets "..." when it
        // was cut, so a 20-character opponent name shows 15 characters plus "...".
        String displayNameCurrentPlayer = match.getParticipant(mListener.getCurrentPlayerParticipantId()).getDisplayName();
        String displayNamePlayer2 = match.getParticipant(opponentParticipantId).getDisplayName();

        // Display the name.

        if(displayNameCurrentPlayer.length()>15) {
            displayNameCurrentPlayer = displayNameCurrentPlayer.substring(0, 15)+"...(you)";
        }else{
            displayNameCurrentPlayer+=" (you)";
        }
        if(displayNamePlayer2.length()>15) {
            displayNamePlayer2 = displayNamePlayer2.substring(0, 15) + "...";
        }

        tvNameCurrentPlayer.setText(displayNameCurrentPlayer);
        tvNameOpponentPlayer.setText(displayNamePlayer2);

        // The adapter builds the round pages from the turn data, seen from the current participant
        // id. The indicator is bound only after the adapter is set so it can read the page count.
        pager.setAdapter(new RoundResultAdapter(getChildFragmentManager(), getContext(), mListener.getTurnData(), mListener.getCurrentPlayerParticipantId()));
        indicator.setViewPager(pager);
        indicator.setSnap(true);
        pager.setCurrentItem(0);
        // Closes the dialog again, after every field has been filled.
        mListener.hideProgressDialog();
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement the listener fails here with a RuntimeException, before
        // any view is built.
        super.onAttach(context);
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
        // Cleared so that nothing holds the activity; later callbacks rely on isAdded instead of
        // this field.
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    /**
     * Implemented by the host activity. The two get...Elo methods answer later through the
     * callback they are given: the snapshot one by onResultReceived or onSnapshotDoesNotExist, and
     * the leaderboard one by onResult.
     */
    public interface OnFragmentInteractionListener {
        ChessDuelTurn getTurnData();
        String getCurrentPlayerParticipantId();
        String getOpponentParticipantId();
        TurnBasedMatch getCurrentMatch();
        void onExitGameResultFragment();
        void showProgressDialog(String msg);
        void hideProgressDialog();
        void unlockAchievement(String achievementId);
        void getCurrentPlayerEloFromSnapshot(ChessDuelSnapshotResult resultCallback);
        void getCurrentPlayerMaxElo(ResultCallback<Leaderboards.LoadPlayerScoreResult> resultCallback);
    }

}
