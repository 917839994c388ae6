/*
 * Runs an onboarding sequence as a support Fragment. newInstance stores the page list in the
 * argument Bundle, and onCreateView reads it back and builds a vertical layout of picture, title,
 * body and one indicator icon per page, then shows the page at index current. Each tap on the
 * layout calls showPage for the next index, which updates every view and dims all indicators but
 * the current one. On the last page a tap goes to the finished listener instead, if one is set.
 */
package com.jalbemex.alive.onboarding;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the pages one at a time; a tap moves to the next page, and a tap on the last page calls
 * the finished listener. The views are built in code.
 */
public class OnboardingFragment extends Fragment {

    /**
     * Called once the last page has been passed.
     */
    public interface OnFinishedListener {
        void onFinished();
    }

    private ArrayList<OnboardingPage> pages;
    private OnFinishedListener finishedListener;
    /**
     * Index of the shown page, starting at 0. It is not saved in a Bundle, so a new fragment
     * instance starts again at page 0.
     */
    private int current;

    private View root;
    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private LinearLayout indicators;

    public static OnboardingFragment newInstance(ArrayList<OnboardingPage> pages) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        // The list goes in as a Serializable, which OnboardingPage supports, and onCreateView
        // reads it back under the same "pages" key.
        args.putSerializable("pages", pages);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be set before or after the view exists, since the click handler reads the field at tap
     * time; with no listener, a tap on the last page does nothing.
     */
    public void setOnFinishedListener(OnFinishedListener listener) {
        finishedListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the fragment to come from newInstance, or getArguments returns null. The list must
        // hold at least one page, because showPage(current) below reads index 0.
        pages = (ArrayList<OnboardingPage>) getArguments().getSerializable("pages");
        // 24 dp in pixels, e.g. 72 at density 3. The other spacings derive from it: pad / 2 under
        // the title and pad / 4 on each side of an icon.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);

        imageView = new ImageView(getContext());
        // Height 0 with weight 1 lets the picture take whatever height the title, body and
        // indicators leave.
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        titleView = new TextView(getContext());
        titleView.setTextSize(24);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, pad, 0, pad / 2);
        layout.addView(titleView);
        bodyView = new TextView(getContext());
        bodyView.setTextSize(16);
        bodyView.setTextColor(Color.WHITE);
        bodyView.setGravity(Gravity.CENTER);
        layout.addView(bodyView);

        // One small icon per page; the current page's icon is fully opaque.
        indicators = new LinearLayout(getContext());
        indicators.setPadding(0, pad, 0, 0);
        for (OnboardingPage page : pages) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(page.getIcon());
            icon.setPadding(pad / 4, 0, pad / 4, 0);
            // Each icon cell is 1.5 pad wide and pad high, e.g. 108 by 72 pixels at density 3.
            indicators.addView(icon, new LinearLayout.LayoutParams(pad + pad / 2, pad));
        }
        layout.addView(indicators);

        layout.setOnClickListener(v -> {
            // Example with three pages: taps at indices 0 and 1 move to 1 and 2. At index 2 the
            // test 3 < 3 fails, so the listener runs, and it runs again on each later tap.
            if (current + 1 < pages.size()) {
                showPage(current + 1);
            } else if (finishedListener != null) {
                finishedListener.onFinished();
            }
        });
        // Must be stored before showPage runs, since showPage sets the background on root.
        root = layout;
        showPage(current);
        return layout;
    }

    private void showPage(int index) {
        // Set first so the next tap counts on from this page.
        current = index;
        OnboardingPage page = pages.get(index);
        root.setBackgroundColor(page.getBgColor());
        imageView.setImageResource(page.getImage());
        titleView.setText(page.getTitle());
        bodyView.setText(page.getBody());
        // Icons were added in page order, so child i belongs to page i.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
    }
}
