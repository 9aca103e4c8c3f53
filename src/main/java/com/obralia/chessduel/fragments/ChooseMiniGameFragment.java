/*
 * Shows three mini games offered for the current round as cards and reports the one the user taps
 * back to the hosting activity. The host must implement the listener interface and supplies the
 * turn data and the opponent name. onCreate trims the round's possible games at random down to
 * three, and onCreateView fills the heading and card texts. It then starts a chain of slide-in
 * animations in which the end of each card's animation starts the next card, and only then does
 * that card accept clicks.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.nineoldandroids.animation.Animator;

import java.util.LinkedList;
import java.util.Random;

public class ChooseMiniGameFragment extends ChessDuelFragment implements View.OnClickListener {
    public static final String TAG = "ChooseMiniGameFragment";
    /**
     * Host activity, cast in onAttach and cleared in onDetach; reads of turn data and opponent
     * name, hiding the progress dialog and reporting the choice all go through it.
     */
    private OnFragmentInteractionListener mListener;
    //3 games to choose from
    CardView cardViewOne, cardViewTwo, cardViewThree;
    /**
     * Games shown on the cards, indexed 0 to 2 in card order; filled in onCreate and read by
     * onCreateView and onClick.
     */
    LinkedList<MiniGameType> offeredGames;

    public ChooseMiniGameFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChooseMiniGameFragment.
     */
    public static ChooseMiniGameFragment newInstance() {
        ChooseMiniGameFragment fragment = new ChooseMiniGameFragment();
        // The bundle is empty, and onCreate reads nothing from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //don't do anything
        }

        //get possible mini games for this round from turn data
        // mListener is set in onAttach, which runs before onCreate.
        offeredGames = mListener.getTurnData().getPossibleGamesForRound();
        //randomly exclude mini games until three are left
        Random randomizer = new Random();
        // Each pass drops one randomly picked entry, so a list of five loses two games and keeps
        // three; a list of three or fewer is left as it is. The removal acts on the same list
        // object that getPossibleGamesForRound returned.
        while (offeredGames.size() > 3) {
            // remove is given the element rather than the index, so if the same game appeared
            // twice, the first occurrence is the one dropped.
            offeredGames.remove(offeredGames.get(randomizer.nextInt(offeredGames.size())));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chooose_mini_game, container, false);

        // The cards are kept in fields because the animation listeners and onClick use them after
        // this method returns.
        cardViewOne = (CardView) rootView.findViewById(R.id.cardViewFirstGame);
        cardViewTwo = (CardView) rootView.findViewById(R.id.cardViewSecondGame);
        cardViewThree = (CardView) rootView.findViewById(R.id.cardViewThirdGame);
        //get the texts assigned to the texviews
        TextView tvCardOne = (TextView) rootView.findViewById(R.id.tvFirstCard);
        TextView tvCardTwo = (TextView) rootView.findViewById(R.id.tvSecondCard);
        TextView tvCardThree= (TextView) rootView.findViewById(R.id.tvThirdCard);
        //set heading
        TextView tvHeading = (TextView) rootView.findViewById(R.id.tvHeading);
        // An empty name is replaced by " ?", so the heading still ends with a placeholder.
        String opponent = mListener.getOpponentDisplayName();
        if (opponent.length() == 0){
            opponent = " ?";
        }
        // The stored round number is shown one higher, so round 0 appears as 1 after the round
        // label text.
        tvHeading.setText(getContext().getString(R.string.round) + (mListener.getTurnData().getCurrentRoundNumber() + 1) + " vs " + opponent);
        //set names of games
        tvCardOne.setText(offeredGames.get(0).toString(getContext()));
        tvCardTwo.setText(offeredGames.get(1).toString(getContext()));
        tvCardThree.setText(offeredGames.get(2).toString(getContext()));
        mListener.hideProgressDialog();
        // Only the first animation is started here; each one starts the next when it ends.
        animateCards();
        return rootView;
    }

    /**
     * animate second card when animation of first card finished
     */
    private void animateSecondCard(){
        // The second card slides in from the right, between two cards that slide in from the left.
        YoYo.with(Techniques.SlideInRight).duration(750).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each callback checks isAdded, since a 750 ms animation may end after the
                // fragment is no longer added to its activity.
                if (isAdded()){
                    cardViewTwo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()){
                    // Clicks are enabled only once the slide has ended, so a card cannot be tapped
                    // while it is still moving.
                    cardViewTwo.setOnClickListener(ChooseMiniGameFragment.this);
                    animateThirdCard();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        }).playOn(cardViewTwo);
    }

    /**
     * animate third card when animation of second card has finished
     */
    private void animateThirdCard(){
        YoYo.with(Techniques.SlideInLeft).duration(750).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isAdded()){
                    cardViewThree.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()){
                    // The third card ends the chain: it enables its click and starts nothing
                    // further.
                    cardViewThree.setOnClickListener(ChooseMiniGameFragment.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }).playOn(cardViewThree);
    }

    /**
     * animate cards to appear one by one
     */
    private void animateCards(){
        // Three 750 ms animations run in sequence, so about 2.25 seconds pass before all three
        // cards accept clicks.
        YoYo.with(Techniques.SlideInLeft).duration(750).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isAdded()){
                    cardViewOne.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()){
                    cardViewOne.setOnClickListener(ChooseMiniGameFragment.this);
                    animateSecondCard();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        }).playOn(cardViewOne);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the listener fails here, before onCreate uses
            // mListener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id falls through without reporting a choice.
        switch(v.getId()){
            case R.id.cardViewFirstGame:
                mListener.onNewMiniGameChosen(offeredGames.get(0));
                break;
            case R.id.cardViewSecondGame:
                mListener.onNewMiniGameChosen(offeredGames.get(1));
                break;
            case R.id.cardViewThirdGame:
                mListener.onNewMiniGameChosen(offeredGames.get(2));
                break;
        }
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    /**
     * Contract the hosting activity must implement; getTurnData must provide both the round's
     * possible games and the current round number.
     */
    public interface OnFragmentInteractionListener {
        void onNewMiniGameChosen(MiniGameType miniGameType);

        ChessDuelTurn getTurnData();

        String getOpponentDisplayName();

        void hideProgressDialog();
    }
}
