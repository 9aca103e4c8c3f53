/*
 * Fills the TextFragment screen with the about text and a contact button. A click is passed to the
 * hosting activity, which must implement OnFragmentInteractionListener because onAttach casts the
 * context to it.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;

import com.obralia.chessduel.R;

/**
 * About the app, with a button to contact the developer by email.
 */
public class AboutMeFragment extends TextFragment {
    public static final String TAG = "AboutMeFragment";
    private OnFragmentInteractionListener mListener;

    public static AboutMeFragment newInstance() {
        return new AboutMeFragment();
    }

    @Override
    protected int getTextId() {
        return R.string.about_text;
    }

    @Override
    protected int getButtonTextId() {
        return R.string.contact;
    }

    @Override
    protected void onButtonClicked() {
        // Uses the activity held in mListener from onAttach until onDetach.
        mListener.startEmailIntent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface makes this cast throw ClassCastException when the fragment
        // attaches.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    public interface OnFragmentInteractionListener {
        void startEmailIntent();
    }
}
