package com.jalbemex.alive;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.tools.BadgeTypes;

/**
 * Lists every badge type that is not hidden. Earned badges get a gold icon and unearned ones a
 * black icon.
 */
public class AllBadgesFragment extends Fragment {
  private ActivityMain activity;
  private LinearLayoutCompat badgeList;
  private String[] names;
  private String[] descriptions;
  private Drawable blackIcon;
  private Drawable goldIcon;

  /**
   * These are positions in BadgeTypes.TYPES, and in the parallel name and description arrays, that
   * this screen never lists.
   */
  private static final int[] hiddenBadgeIds = new int[] { 15, 26, 31, 32, 36, 37, 38, 40, 41, 42, 43 };

  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    setHasOptionsMenu(true); // Signal that we have a menu.

    // Load badge names and descriptions.
    names          = getResources().getStringArray(R.array.badges_name);
    // Both arrays are indexed by badge position in onResume, so each must be at least as long as
    // BadgeTypes.TYPES.
    descriptions   = getResources().getStringArray(R.array.badges_desc);

    // Black icon.
    blackIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_badge).mutate());
    DrawableCompat.setTint(blackIcon, Color.BLACK);

    // Gold icon.
    goldIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_badge).mutate());
    DrawableCompat.setTint(goldIcon, getResources().getColor(R.color.gold));
  }
  //------------------------------------------------------------------------------------------------------------------
  // Check if this badge should be hidden.
  //------------------------------------------------------------------------------------------------------------------

  private boolean isBadgeVisible(int id) {
    // Returns false on the first match. Any id not in the list is shown.
    for (int i=0; i<hiddenBadgeIds.length; i++)
      if (id == hiddenBadgeIds[i])
        return false;

    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    // Fragment's root view.
    View fragView = inflater.inflate(R.layout.frag_badges_all, container, false);

    // Find the children.
    badgeList = (LinearLayoutCompat) fragView.findViewById(R.id.llc_badges);
    return fragView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The activity is assigned here rather than in onCreate. onResume depends on it being set, and
    // onStart always runs before onResume.
    activity = (ActivityMain) getActivity();
    activity.unlockAppBar(getView());

    // Count visits to this screen.
    activity.getInfoWeb().allBadges++;
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.hideFab();
    activity.setTitleText(getString(R.string.frag_name_badges));

    // Calculate this once and re-use.
    final LayoutInflater inflater = activity.getLayoutInflater();

    // Start with fresh layout.
    badgeList.removeAllViews();

    // Now add badge views one by one.
    int i;
    // onResume runs on every return to this screen, so the list is cleared above; otherwise the
    // cards would be added again each time.
    for (i=0; i<BadgeTypes.TYPES.length; i++) {
      if (!isBadgeVisible(i))
        continue;

      // Inflate the card.
      View badge = inflater.inflate(R.layout.item_badge, badgeList, false);

      // Store references
      TextView          txtName = (TextView         ) badge.findViewById(R.id.txt_name    );
      TextView          txtDesc = (TextView         ) badge.findViewById(R.id.txt_desc    );
      TextView          txtDate = (TextView         ) badge.findViewById(R.id.txt_date    );
      AppCompatImageView imgBadge = (AppCompatImageView) badge.findViewById(R.id.img_play    );

      txtDate.setVisibility(View.GONE);
      // A count of 0 means not earned, which gives a black icon and no date line. A count of 1
      // gives a gold icon with no text. Only counts above 1 show the earned line, e.g. a count of
      // 3 is formatted into earned_badge.
      if (activity.syncManager.badgeCounts[i] == 0) {
        imgBadge.setImageDrawable(blackIcon);
      } else {
        if (activity.syncManager.badgeCounts[i] > 1) {
          txtDate.setVisibility(View.VISIBLE);

          // Show text.
          txtDate.setText(String.format(getString(R.string.earned_badge),
                  activity.syncManager.badgeCounts[i]));
          txtDate.setGravity(Gravity.LEFT); // Show text on the left side.
        }

        imgBadge.setImageDrawable(goldIcon);
      }

      // Text fields.
      txtName.setText(names[i]);
      txtDesc.setText(descriptions[i]);

      // Add to layout.
      badgeList.addView(badge);
    }

    activity.setBackdropResource(R.drawable.pic_medal);

    activity.trackScreen(getClass().getSimpleName());
    activity.showAdIfLoaded();
  }

}
