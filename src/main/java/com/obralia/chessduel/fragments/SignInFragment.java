/*
 * Fills TextFragment with the sign-in message and a sign-in button. The click is passed to the
 * hosting activity through OnFragmentInteractionListener, which the host must implement because
 * onAttach casts the context to it.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;

import com.obralia.chessduel.R;

/**
 * Shown while the player is signed out: a sign-in button that starts the sign-in again.
 */
public class SignInFragment extends TextFragment {
    public static final String TAG = "SignInFragment";
    private OnFragmentInteractionListener mListener;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    protected int getTextId() {
        return R.string.sign_in_message;
    }

    @Override
    protected int getButtonTextId() {
        return R.string.sign_in;
    }

    @Override
    protected void onButtonClicked() {
        // Only forwards the click; starting the sign-in is left to the activity.
        mListener.onSignInButtonClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the activity lacks the interface.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    public interface OnFragmentInteractionListener {
        void onSignInButtonClicked();
    }
}
