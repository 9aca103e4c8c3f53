/*
 * Shows the FAQ text through TextFragment, with no button because getButtonTextId keeps returning
 * 0.
 */
package com.obralia.chessduel.fragments;

public class FAQFragment extends TextFragment {
    public static final String TAG = "FAQFragment";

    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    @Override
    protected int getTextId() {
        return com.obralia.chessduel.R.string.faq_text;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }
}
