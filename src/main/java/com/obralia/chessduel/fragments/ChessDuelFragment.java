/*
 * Base fragment type whose subclasses each supply a name tag string.
 */
package com.obralia.chessduel.fragments;

import android.support.v4.app.Fragment;

public abstract class ChessDuelFragment extends Fragment {
    public ChessDuelFragment(){

    }

    public abstract String getNameTag();
}
