/*
 * Shows the help screen: an HTML help text with icon tokens and clickable links, plus social
 * links. A scroll listener awards a badge when the Facebook button comes into view, but only once
 * more than a minute has passed since the last resume. `onResume` sets that starting time, and
 * `onStart` rebuilds the text each time the screen starts.
 */
package com.jalbemex.alive;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.tools.AppUtils;

import java.util.Date;

public class HelpFragment extends Fragment {
    private ActivityMain activity;
    private TextView helpText;
    private View facebookButton;
    private View socialRoot;
    /**
     * Set to the current time in `onResume`; the scroll listener measures elapsed time from it.
     */
    private Date lastScrollTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = ((ActivityMain) getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_help, container, false);
        helpText = (TextView) v.findViewById(R.id.text);
        facebookButton = v.findViewById(R.id.facebook);
        ((NestedScrollView) v.findViewById(R.id.nested_scroll)).setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v1, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // after a minute on this screen, reaching the social links counts
                    if (new Date().getTime()  - lastScrollTime.getTime() > 60000) {
                        Rect scrollBounds = new Rect();
                        v1.getHitRect(scrollBounds);
                        // `getLocalVisibleRect` returns true when part of the button is visible.
                        // The award call is made on every scroll event that passes both checks.
                        if (facebookButton.getLocalVisibleRect(scrollBounds)) {
                            activity.syncManager.awardBadge39();
                        }
                    }
                });
        socialRoot = v.findViewById(R.id.root_net_soc);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.help));
        activity.setBackdropResource(R.drawable.pic_future2);
        lastScrollTime = new Date();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The one-argument `fromHtml` is deprecated, so the warning is suppressed here.
        @SuppressWarnings("deprecation") Spanned sp = Html.fromHtml(getText(R.string.help_body).toString());
        ssb.append(sp);
        // Works on the mutable builder after the HTML is parsed, so the tokens are replaced inside
        // the already styled text.
        AppUtils.replaceIconTokens(getContext(), ssb);
        helpText.setText(ssb);
        // Without this movement method, links in the text would show but could not be tapped.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        AppUtils.bindSocialLinks(socialRoot, activity);
        activity.getInfoWeb().help++;
    }
}
