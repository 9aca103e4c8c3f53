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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView rootView = (ScrollView) super.onCreateView(inflater, container, savedInstanceState);
        Button btnContact = new Button(getContext());
        btnContact.setText(R.string.contact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.startEmailIntent();
            }
        });
        ((LinearLayout) rootView.getChildAt(0)).addView(btnContact);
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
        void startEmailIntent();
    }
}
