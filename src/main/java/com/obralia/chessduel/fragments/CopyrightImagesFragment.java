package com.obralia.chessduel.fragments;

public class CopyrightImagesFragment extends TextFragment {
    public static final String TAG = "CopyrightImagesFragment";

    public static CopyrightImagesFragment newInstance() {
        return new CopyrightImagesFragment();
    }

    @Override
    protected int getTextId() {
        return com.obralia.chessduel.R.string.copyright_images_text;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }
}
