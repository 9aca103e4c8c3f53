package com.obralia.chessduel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView rootView = (ScrollView) super.onCreateView(inflater, container, savedInstanceState);
        Button btnSignIn = new Button(getContext());
        btnSignIn.setText(R.string.sign_in);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSignInButtonClicked();
            }
        });
        ((LinearLayout) rootView.getChildAt(0)).addView(btnSignIn);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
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

    public interface OnFragmentInteractionListener {
        void onSignInButtonClicked();
    }
}
