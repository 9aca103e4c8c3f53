/*
 * Subclasses supply a string resource id and may supply a button text id and a click action.
 * onCreateView builds the whole view in code on every call: a padded vertical LinearLayout holding
 * the text and the optional button. That layout is wrapped in a ScrollView.
 */
package com.obralia.chessduel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A screen that shows one text resource, scrollable, and below it a button if the screen has one.
 */
public abstract class TextFragment extends ChessDuelFragment {

    protected abstract int getTextId();

    /** The button's text, or 0 for a screen without a button. */
    protected int getButtonTextId() {
        return 0;
    }

    protected void onButtonClicked() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16 dp to pixels; a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(getContext());
        text.setText(getTextId());
        content.addView(text);
        // Zero serves as "no button" because Android resource ids are never 0; the method is
        // called twice, so it has to return the same value each time.
        if (getButtonTextId() != 0) {
            Button button = new Button(getContext());
            button.setText(getButtonTextId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked();
                }
            });
            content.addView(button);
        }
        ScrollView scrollView = new ScrollView(getContext());
        // A ScrollView takes a single direct child, which is why the text and the button share the
        // LinearLayout.
        scrollView.addView(content);
        return scrollView;
    }
}
