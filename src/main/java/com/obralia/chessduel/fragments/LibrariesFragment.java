/*
 * Shows the libraries text through TextFragment, without a button since the default button text id
 * 0 is kept.
 */
package com.obralia.chessduel.fragments;

public class LibrariesFragment extends TextFragment {
    public static final String TAG = "LibrariesFragment";

    public static LibrariesFragment newInstance() {
        return new LibrariesFragment();
    }

    @Override
    protected int getTextId() {
        return com.obralia.chessduel.R.string.libraries_text;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }
}
