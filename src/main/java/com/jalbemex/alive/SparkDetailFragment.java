/*
 * Shows a spark's title, HTML description and backdrop image, with a spark-mode LibraryFragment
 * embedded below as share options tagged with the title. The values come from the arguments or
 * from saved state and are written back into saved state. onResume re-reads the arguments whenever
 * they exist and applies the values to the views.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.tools.DialogUtils;

public class SparkDetailFragment extends Fragment {

    private TextView descText;

    private final LibraryFragment shareOptions;

    private ActivityMain activity;

    private String title;
    private String description;
    private String imagePath;

    /**
     * The child fragment is created once per instance and put into spark mode before it is ever
     * attached.
     */
    public SparkDetailFragment() {
        shareOptions = new LibraryFragment();
        shareOptions.sparkMode = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // On first creation the values come from the arguments; after recreation they come from
        // the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {

            Bundle args = getArguments();

            if (args != null) {

                title = args.getString("spark_title");
                description = args.getString("spark_desc");
                imagePath = args.getString("spark_img");

            }
        } else {

            title = savedInstanceState.getString("spark_title");
            description = savedInstanceState.getString("spark_desc");
            imagePath = savedInstanceState.getString("spark_img");

        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.frag_spark_detail,
                container, false);

        descText = (TextView) v.findViewById(R.id.txtDesc);

        return v;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("spark_title", title);
        outState.putString("spark_desc", description);
        outState.putString("spark_img", imagePath);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assigned here rather than in onCreate; onResume depends on it, which the lifecycle order
        // of onStart before onResume provides.
        activity = (ActivityMain) getActivity();

        activity.unlockAppBar(getView());

    }

    @Override
    public void onResume() {
        super.onResume();

        activity.hideFab();

        // When arguments exist they override the restored values on every resume.
        Bundle b = getArguments();

        if (b != null) {
            description = b.getString("spark_desc");
            title = b.getString("spark_title");
            imagePath = b.getString("spark_img");
        }

        activity.setTitleText(this.title);

        descText.setText(DialogUtils.toHtmlText(description));

        activity.setBackdropUrl(imagePath);

        shareOptions.sparkTag = this.title;

        // Using replace rather than add keeps a single share-options instance in sub_container
        // across repeated resumes.
        FragmentTransaction trn = getChildFragmentManager().beginTransaction();
        trn.replace(R.id.sub_container, shareOptions).commit();

    }

}
