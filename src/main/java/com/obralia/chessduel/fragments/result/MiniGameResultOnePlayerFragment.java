/*
 * Shows one player's result for a single mini game. It lists the wrong, correct and total counts
 * and the time, draws the accuracy on an animated progress wheel sized to half the screen width,
 * and adds a hint for two game types. The result arrives serialized in the arguments and is
 * restored in onCreate before onCreateView reads it.
 */
package com.obralia.chessduel.fragments.result;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralia.chessduel.R;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.ChessDuelFragment;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.helper.Formatter;
import com.obralia.chessduel.models.MiniGameResultData;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MiniGameResultOnePlayerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MiniGameResultOnePlayerFragment extends ChessDuelFragment {
    public final static String TAG = "MiniGameResultOnePlayerFragment";

    //params
    MiniGameResultData resultData;

    public MiniGameResultOnePlayerFragment() {
        // Required empty public constructor
    }

    /**
     * The result is put in the arguments as a Serializable so it is available again when the
     * fragment is recreated.
     */
    public static MiniGameResultOnePlayerFragment newInstance(MiniGameResultData _resultData) {
        MiniGameResultOnePlayerFragment fragment = new MiniGameResultOnePlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.RESULT_DATA, _resultData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resultData = (MiniGameResultData)getArguments().getSerializable(Constants.RESULT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mini_game_result_one_player, container, false);

        final TextView tvAccuracy =(TextView)rootView.findViewById(R.id.tvAccuracy);
        TextView tvTime = (TextView)rootView.findViewById(R.id.tvTime);
        TextView tvCorrect = (TextView)rootView.findViewById(R.id.tvCorrect);
        TextView tvWrong = (TextView)rootView.findViewById(R.id.tvWrong);
        TextView tvTotal = (TextView) rootView.findViewById(R.id.tvTotal);
        TextView tvHint = (TextView) rootView.findViewById(R.id.tvHint);

        tvWrong.setText(getString(R.string.wrong)+": "+ resultData.getWrong());
        tvCorrect.setText(getString(R.string.correct)+": "+resultData.getCorrect());
        tvTotal.setText(getString(R.string.totalInGame)+": "+resultData.getTotalInGame());

        ProgressWheel wheelAccuracy = (ProgressWheel)rootView.findViewById(R.id.wheel_accuracy);

        //wheel sizing
        ViewGroup.LayoutParams lp = wheelAccuracy.getLayoutParams();
        // The wheel takes half the display width, and its radius is 90% of half that width. For
        // example, a 1080 px display gives width 540, and integer division gives 270, so the
        // radius is (int)(270 * 0.9f) = 243.
        lp.width = getDisplayWidth() /2;
        wheelAccuracy.setLayoutParams(lp);
        wheelAccuracy.setRimColor(Color.LTGRAY);
        int circleRadius = (int)(((lp.width/2) * 0.9f));
        wheelAccuracy.setCircleRadius(circleRadius);
        wheelAccuracy.setBarWidth(16);

        // The percent is turned into the wheel's 0..1 range; dividing by 100f keeps the fraction,
        // so 75 becomes 0.75.
        wheelAccuracy.setProgress(resultData.getAccuracyInPercent()/100f);
        // Called as the wheel animates toward its target. The label shows the current value
        // truncated to a whole percent, so 0.756 shows "75%". isAdded stops updates once the
        // fragment is removed.
        wheelAccuracy.setCallback(new ProgressWheel.ProgressCallback() {
            @Override
            public void onProgressUpdate(float v) {
                if(isAdded()) {
                    tvAccuracy.setText(((int)(v * 100f)) + "%");
                }
            }
        });

        tvTime.setText(getString(R.string.your_time)+" "+Formatter.formatMillisInMinSecMil(resultData.getTime(), true));

        // Only these two game types show a hint; any other type leaves tvHint as the layout
        // defines it.
        if(resultData.getMiniGameType()== MiniGameType.PositionMemorizer) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.hint_accuracy_positionmemo);
        }else if(resultData.getMiniGameType()== MiniGameType.PiecesAttacked) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.hint_accuracy_attackedpieces);
        }

        return rootView;
    }

    /**
     * Reads the default display of the hosting activity, so it needs the fragment to be attached.
     */
    private int getDisplayWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public String getNameTag() {
        return TAG;
    }

}
