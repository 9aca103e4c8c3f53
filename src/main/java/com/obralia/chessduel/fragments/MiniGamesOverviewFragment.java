/*
 * Builds its view in code as a ListView whose adapter holds MiniGameType.values(). Each row fills
 * the two lines of Android's simple_list_item_2 layout with the type's context-aware name and its
 * short description. A tap maps the row position back into the same values() array and hands that
 * type to the hosting activity. The host must implement OnListFragmentInteractionListener, since
 * onAttach casts the context to it.
 */
package com.obralia.chessduel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obralia.chessduel.enums.MiniGameType;

/**
 * The six mini games with name and short description; tapping one opens its demo.
 */
public class MiniGamesOverviewFragment extends ChessDuelFragment {
    public static final String TAG = "MiniGamesOverviewFragment";
    private OnListFragmentInteractionListener mListener;

    public static MiniGamesOverviewFragment newInstance() {
        return new MiniGamesOverviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<MiniGameType>(getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, MiniGameType.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and writes the item's plain toString()
                // into text1; both lines are then overwritten here, so text1 shows the name built
                // with the context instead.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).toString(getContext()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getShortDescription(getContext()));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's position equals the constant's ordinal because the adapter was given
                // values() in the same order, so position 0 opens the first declared type.
                mListener.showMiniGameDemo(MiniGameType.values()[position]);
            }
        });
        return listView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity lacks the interface.
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

    public interface OnListFragmentInteractionListener {
        void showMiniGameDemo(MiniGameType miniGameType);
    }
}
