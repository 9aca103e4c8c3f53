/*
 * Shows the result of a single mini-game round as a side-by-side comparison of the current
 * player's and the opponent's accuracy and time, and colours the row that decided the round.
 * newInstance packs the mini-game and the current player's participant id into the argument
 * bundle, onCreate unpacks them into the two fields, and onCreateView reads those fields to fill
 * the layout. The fragment must therefore be created through newInstance, because onCreateView
 * dereferences miniGame without a null check.
 */
package com.obralia.chessduel.fragments.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.helper.Formatter;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameResultData;

import java.util.LinkedList;

public class ResultSingleRoundFragment extends Fragment {
	public final static String TAG = "ResultSingleRoundFragment";
	MiniGame miniGame;
	String currentPlayerParticipantId;
	
	/**
	 * Passing the values as arguments instead of setting the fields directly lets them be restored
	 * by onCreate when the system recreates the fragment; MiniGame must be Serializable for
	 * putSerializable.
	 */
	public static ResultSingleRoundFragment newInstance(MiniGame _miniGame, String _currentPlayerParticipantId) {
		ResultSingleRoundFragment f = new ResultSingleRoundFragment();
		Bundle args = new Bundle();
		args.putSerializable(Constants.MINIGAME, _miniGame);
		args.putString(Constants.CURRENT_PLAYER_PARTICIPANT_ID, _currentPlayerParticipantId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			miniGame = (MiniGame) getArguments().getSerializable(Constants.MINIGAME);
			currentPlayerParticipantId = getArguments().getString(Constants.CURRENT_PLAYER_PARTICIPANT_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_result_single_round, container, false);
		
		TextView tvMiniGameType = (TextView) rootView.findViewById(R.id.tvMiniGameType);
		TextView tvAccP1 = (TextView) rootView.findViewById(R.id.tvAccuracyPlayerOne);
		TextView tvAccP2 = (TextView) rootView.findViewById(R.id.tvAccuracyPlayerTwo);
		TextView tvTimeP1 = (TextView) rootView.findViewById(R.id.tvTimePlayerOne);
		TextView tvTimeP2 = (TextView) rootView.findViewById(R.id.tvTimePlayerTwo);
		TableRow trTime = (TableRow) rootView.findViewById(R.id.trTime);
		TableRow trAccuracy = (TableRow) rootView.findViewById(R.id.trAccuracy);
		
		// The mini-game type's enum-style toString is shown as the heading.
		tvMiniGameType.setText(this.miniGame.getMiniGameType().toString());

        LinkedList<MiniGameResultData> resultData = miniGame.getResultsForAllPlayers();

        // The current player is identified by comparing the first result entry's player id without
        // regard to case; if it does not match, the last entry is taken as the current player. The
        // list must not be empty, since getFirst and getLast throw on an empty LinkedList.
        boolean isCurrentPlayerPlayerOne = resultData.getFirst().getPlayerId().equalsIgnoreCase(currentPlayerParticipantId);


        MiniGameResultData resultCurrentPlayer = (isCurrentPlayerPlayerOne ) ? resultData.getFirst() : resultData.getLast();
        MiniGameResultData resultOpponent = (isCurrentPlayerPlayerOne ) ? resultData.getLast() : resultData.getFirst();

		tvAccP1.setText(Formatter.formatAccuracy(resultCurrentPlayer.getAccuracyInPercent()));
		tvTimeP1.setText(Formatter.formatMillisInMinSecMil(resultCurrentPlayer.getTime(), true));
        tvAccP2.setText(Formatter.formatAccuracy(resultOpponent.getAccuracyInPercent()));
        tvTimeP2.setText(Formatter.formatMillisInMinSecMil(resultOpponent.getTime(), true));

        // The overall outcome is taken from the current player's point of view, so Win and Defeat
        // below refer to that player.
        GameResult totalResult = resultCurrentPlayer.compareReturnResultForThis(resultOpponent);

		// Only the deciding row is coloured: if the winner also had more correct answers, accuracy
		// is highlighted; otherwise the win came from time, so the time row is. For example, 8
		// correct against 6 marks accuracy green, and equal counts mark time green. Any other
		// outcome, such as a draw, leaves both rows uncoloured.
		if (totalResult == GameResult.Win) {
            if(resultCurrentPlayer.getCorrect() > resultOpponent.getCorrect() ) trAccuracy.setBackgroundColor(getResources().getColor(R.color.green_smooth));
            else trTime.setBackgroundColor(getResources().getColor(R.color.green_smooth));

		} else if (totalResult == GameResult.Defeat) {
            if(resultCurrentPlayer.getCorrect() < resultOpponent.getCorrect() ) trAccuracy.setBackgroundColor(getResources().getColor(R.color.redSmooth));
            else trTime.setBackgroundColor(getResources().getColor(R.color.redSmooth));
		} 
		
		return rootView;
	}

}
