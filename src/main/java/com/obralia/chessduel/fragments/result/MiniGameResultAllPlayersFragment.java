/*
 * Shows one mini-game round as a head-to-head table: both names and avatars, each side's accuracy
 * and time, and whether the current player won, lost or drew. The round's results come in as a
 * serialized list in the arguments and are restored in onCreate. onCreateView then uses the match
 * from the host to tell which list entry belongs to the current player. The layout's first-player
 * columns are always filled with the current player and the second with the opponent, whatever the
 * list order.
 */
package com.obralia.chessduel.fragments.result;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.fragments.ChessDuelFragment;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.helper.Formatter;
import com.obralia.chessduel.models.MiniGameResultData;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MiniGameResultAllPlayersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MiniGameResultAllPlayersFragment extends ChessDuelFragment {
    /**
     * Returned by getNameTag to identify this fragment.
     */
    public final static String TAG = "MiniGameResultAllPlayersFragment";
    private OnFragmentInteractionListener mListener;

    //params
    LinkedList<MiniGameResultData> resultData;

    public MiniGameResultAllPlayersFragment() {
    }

    /**
     * The list is stored in the arguments as a Serializable so it is available again when the
     * fragment is recreated. onCreateView reads only its first and last entries, one per player.
     */
    public static MiniGameResultAllPlayersFragment newInstance(LinkedList<MiniGameResultData> _resultData) {
        MiniGameResultAllPlayersFragment fragment = new MiniGameResultAllPlayersFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.RESULT_DATA, _resultData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast is unchecked, and the list must hold at least one entry, because getFirst
            // on an empty LinkedList throws NoSuchElementException.
            resultData = (LinkedList<MiniGameResultData>)getArguments().getSerializable(Constants.RESULT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mini_game_result_all_players, container, false);
        final TextView tvNameCurrentPlayer = ((TextView)rootView.findViewById(R.id.tvNameCurrentPlayer));
        final TextView tvNameOpponentPlayer = ((TextView)rootView.findViewById(R.id.tvNameOpponentPlayer));
        final TextView tvAccP1 = ((TextView)rootView.findViewById(R.id.tvAccuracyPlayerOne));
        final TextView tvAccP2 = ((TextView)rootView.findViewById(R.id.tvAccuracyPlayerTwo));
        final TextView tvTimeP1 = ((TextView)rootView.findViewById(R.id.tvTimePlayerOne));
        final TextView tvTimeP2 = ((TextView)rootView.findViewById(R.id.tvTimePlayerTwo));
        final TextView tvRoundResult = ((TextView)rootView.findViewById(R.id.tvMiniGameType));
        TableRow trTime = ((TableRow)rootView.findViewById(R.id.trTime));
        TableRow trAccuracy = ((TableRow)rootView.findViewById(R.id.trAccuracy));

        final RoundedImageView ivCurrentPlayer = ((RoundedImageView)rootView.findViewById(R.id.ivCurrentPlayer));
        final RoundedImageView ivOpponent = ((RoundedImageView)rootView.findViewById(R.id.ivOpponentPlayer));

        TurnBasedMatch match = mListener.getCurrentMatch();
        //get player 2 id
        String currentPlayerId = match.getParticipantId(mListener.getCurrentPlayerId());
        // The host gives a player id, which the match converts to a participant id. The first
        // entry is taken as the opponent's unless it holds the current player's id, in which case
        // the last one is. Example: entries [current, other] give opponent = other and
        // isCurrentPlayerPlayerOne = true. With a one-entry list, first and last are the same
        // entry.
        String opponentPlayerId = resultData.getFirst().getPlayerId();
        boolean isCurrentPlayerPlayerOne =false;

        if(currentPlayerId.equals(opponentPlayerId)){
            opponentPlayerId = resultData.getLast().getPlayerId();
            isCurrentPlayerPlayerOne = true;
        }

        // Names longer than 15 characters are cut to their first 15 plus "...(you)"; shorter ones
        // get " (you)".
        String displayNameCurrentPlayer = match.getParticipant(currentPlayerId).getDisplayName();
        String displayNamePlayer2 = match.getParticipant(opponentPlayerId).getDisplayName();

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

        // Avatars load as in GameResultFragment: asynchronously, with pawn_board_bg as the default
        // resource, and only set while the fragment is still added.
        Player currentPlayer = mListener.getCurrentMatch().getParticipant(currentPlayerId).getPlayer();
        Player opponentPlayer = mListener.getCurrentMatch().getParticipant(opponentPlayerId).getPlayer();

        try {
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

        //fill table
        int totalInGame = resultData.getFirst().getTotalInGame();

        // The result entries are mapped to the two players using the same flag that chose the
        // opponent's id.
        MiniGameResultData resultCurrentPlayer = isCurrentPlayerPlayerOne ? resultData.getFirst():resultData.getLast();
        MiniGameResultData resultOpponent =  isCurrentPlayerPlayerOne ? resultData.getLast():resultData.getFirst();

        // The outcome is always judged from the current player's side.
        GameResult totalResult = resultCurrentPlayer.compareReturnResultForThis(resultOpponent);

        // On a win the current avatar gets the green border. The accuracy row is tinted if the
        // current player had more correct answers, and otherwise the time row is tinted. On a
        // defeat the opponent's avatar gets the green border, and the accuracy row is tinted red
        // when the current player had fewer correct answers, otherwise the time row. A draw sets
        // only the text and no colors.
        if(totalResult == GameResult.Win){
            tvRoundResult.setText("Win");
            tvRoundResult.setTextColor(getResources().getColor(R.color.green_correct));
            ivCurrentPlayer.setBorderColor(getResources().getColor(R.color.green_correct));
            if(resultCurrentPlayer.getCorrect()>resultOpponent.getCorrect()){
              trAccuracy.setBackgroundColor(getResources().getColor(R.color.green_smooth));
            }else{
              trTime.setBackgroundColor(getResources().getColor(R.color.green_smooth));
            }
        }else if(totalResult == GameResult.Defeat){
            tvRoundResult.setText("Defeat");
            tvRoundResult.setTextColor(getResources().getColor(R.color.red_signal));
            ivOpponent.setBorderColor(getResources().getColor(R.color.green_correct));
            if(resultCurrentPlayer.getCorrect()<resultOpponent.getCorrect()){
                trAccuracy.setBackgroundColor(getResources().getColor(R.color.redSmooth));
            }else{
                trTime.setBackgroundColor(getResources().getColor(R.color.redSmooth));
            }
        }else{
            tvRoundResult.setText("Draw");
        }

        // Accuracy is formatted from its percent value and time from milliseconds, with the same
        // Formatter calls used for both sides.
        tvAccP1.setText(Formatter.formatAccuracy(resultCurrentPlayer.getAccuracyInPercent()));
        tvTimeP1.setText(Formatter.formatMillisInMinSecMil(resultCurrentPlayer.getTime(),true));

        tvAccP2.setText(Formatter.formatAccuracy(resultOpponent.getAccuracyInPercent()));
        tvTimeP2.setText(Formatter.formatMillisInMinSecMil(resultOpponent.getTime(),true));

       return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a RuntimeException.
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
        // Cleared on detach, so any later use of the host needs the fragment to be attached again.
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    /**
     * Implemented by the host activity, which supplies the match and the current player's id used
     * to tell the two list entries apart.
     */
    public interface OnFragmentInteractionListener {
        String getOpponentParticipantId();
        String getCurrentPlayerId();
        TurnBasedMatch getCurrentMatch();
    }
}
