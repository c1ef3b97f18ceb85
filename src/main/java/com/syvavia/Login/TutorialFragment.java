/*
 * Renders one tutorial page from resource ids passed in its arguments: a title, a subtitle and up
 * to three stacked image layers, with the second layer tinted.
 */
package com.syvavia.Login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.ColorFilters;

public class TutorialFragment extends Fragment {

    public static final String INTENT_EXTRA_TITLE_RES_ID     = "com.syvavia.eko.title";
    public static final String INTENT_EXTRA_SUBTITLE_RES_ID  = "com.syvavia.eko.subtitle";
    public static final String INTENT_EXTRA_LAYER_0_RES_ID   = "com.syvavia.eko.layer0";
    public static final String INTENT_EXTRA_LAYER_1_RES_ID   = "com.syvavia.eko.layer1";
    public static final String INTENT_EXTRA_LAYER_2_RES_ID   = "com.syvavia.eko.layer2";

    private static final String TAG = "TUTORIAL_ACTIVITY";

    /**
     * Arguments must be set and must hold the title and subtitle ids, because a missing key yields
     * 0 and getString has no string for id 0. layer1 is tinted with the filter that
     * ColorFilters.PrimaryColor returns for the host activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        Bundle args     = getArguments();
        TextView title  = (TextView) rootView.findViewById(R.id.title);
        title.setText(getString(args.getInt(INTENT_EXTRA_TITLE_RES_ID, 0)));

        TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
        subtitle.setText(getString(args.getInt(INTENT_EXTRA_SUBTITLE_RES_ID, 0)));

        ImageView layer0 = (ImageView) rootView.findViewById(R.id.layer0);
        ImageView layer1 = (ImageView) rootView.findViewById(R.id.layer1);
        ImageView layer2 = (ImageView) rootView.findViewById(R.id.layer2);

        layer0.setImageResource(args.getInt(INTENT_EXTRA_LAYER_0_RES_ID, 0));
        layer1.setImageResource(args.getInt(INTENT_EXTRA_LAYER_1_RES_ID, 0));
        layer1.setColorFilter(ColorFilters.PrimaryColor(getActivity()));

        // layer2 is optional. It is made visible only for a nonzero id, so pages without it keep
        // the visibility the layout gives it.
        int layer2resId = args.getInt(INTENT_EXTRA_LAYER_2_RES_ID, 0);
        if(layer2resId != 0) {
            layer2.setVisibility(View.VISIBLE);
            layer2.setImageResource(layer2resId);
        }

        return rootView;
    }
}
