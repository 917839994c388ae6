/*
 * Shows the coin shop screen: three buy buttons that start a billing purchase, a button that plays
 * a rewarded video ad, and a shortcut to the programs section. Each purchase or ad button first
 * checks activity.releaser.connected and shows an offline message instead of acting when it is
 * false. onResume starts loading the rewarded ad and puts the watch button in its loading look.
 * updateWatchState then picks a ready, loading or unavailable look from the ad's load state and
 * its isLoading flag. Activity results go to the billing helper before the default handling.
 */
package com.jalbemex.alive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

public class CoinsFragment extends Fragment {
  private ActivityMain activity;
  private TextView watchText;
  private ImageView adIcon;
  private LottieAnimationView lottieView;

  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    setHasOptionsMenu(true); // Signal that we have a menu.
  }

  /**
   * handleActivityResult returns true when billing has taken the result, so the superclass only
   * sees results that billing did not claim.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Let billing handle the result first.
    if (!activity.billing.handleActivityResult(requestCode, resultCode, data))
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    // Fragment's root view.
    View fragView = inflater.inflate(R.layout.frag_coins, container, false);

    // Find the buttons.
    View btn100 = fragView.findViewById(R.id.btn_buy_100);
    // The three buy handlers differ only in the product number passed to purchase.
    btn100.setOnClickListener(view -> {
      if (!activity.releaser.connected) {
        activity.showLongMessage(getString(R.string.cannot_offline));
        return;
      }

      activity.billing.purchase(12902);
    });

    View btn500 = fragView.findViewById(R.id.btn_buy_500);
    btn500.setOnClickListener(view -> {
      if (!activity.releaser.connected) {
        activity.showLongMessage(getString(R.string.cannot_offline));
        return;
      }

      activity.billing.purchase(12903);
    });

    View btn1000 = fragView.findViewById(R.id.btn_buy_1000);
    btn1000.setOnClickListener(view -> {
      if (!activity.releaser.connected) {
        activity.showLongMessage(getString(R.string.cannot_offline));
        return;
      }

      activity.billing.purchase(12904);
    });

    watchText = (TextView) fragView.findViewById(R.id.txt_watch);
    adIcon = (ImageView) fragView.findViewById(R.id.img_play_ad);
    lottieView = (LottieAnimationView) fragView.findViewById(R.id.img_lottie);

    View watchVideo = fragView.findViewById(R.id.btn_watch);
    watchVideo.setOnClickListener(view -> {
      // No ads if offline.
      if (!activity.releaser.connected) {
        activity.showLongMessage(getString(R.string.cannot_offline));
        return;
      }

      // Only play the ad, if it is loaded already.
      if (activity.rewardedAd.isLoaded()) {
        activity.rewardedAd.show();
      } else {
        activity.showShortMessage(getString(R.string.no_reward_available));

        // Start loading now.
        activity.loadRewardedAd();
      }
    });

    // Go to programs.
    View goProgs = fragView.findViewById(R.id.btn_prog);
    // Opens the same screen as the navigation item nav_programs.
    goProgs.setOnClickListener(view -> activity.navigateTo(R.id.nav_programs));

    return fragView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // activity is assigned here, and the click handlers, onActivityResult and onResume all read
    // it, so they depend on onStart having run first.
    activity = (ActivityMain) getActivity();
    activity.unlockAppBar(getView());
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.hideFab();
    activity.setTitleText(getString(R.string.frag_name_coins));

    // A load is requested on every resume; updateWatchState(true) then shows the loading look
    // unless the ad is already loaded.
    activity.loadRewardedAd();

    activity.setBackdropResource(R.drawable.pic_coins);

    // Update the state of the video reward button.
    updateWatchState(true);

    activity.trackScreen(getClass().getSimpleName());
  }

  /**
   * A loaded ad always wins over isLoading. Otherwise true shows the loading text and animation,
   * and false shows the not-available text with an orange icon; for example, an unloaded ad with
   * isLoading false gives watch_not_ava and back_round_orange.
   */
  public void updateWatchState(boolean isLoading) {
    if (activity.rewardedAd.isLoaded()) {
      watchText.setText(R.string.watch_available);
      adIcon.setVisibility(View.VISIBLE);
      adIcon.setBackgroundResource(R.drawable.back_round_green);
      lottieView.setVisibility(View.INVISIBLE);
    } else {
      if (isLoading) {
        watchText.setText(R.string.watch_load);
        adIcon.setVisibility(View.INVISIBLE); // Still need to take up space so the button doesn't look bad.
        lottieView.setVisibility(View.VISIBLE);
      } else {
        watchText.setText(R.string.watch_not_ava);
        adIcon.setVisibility(View.VISIBLE);
        adIcon.setBackgroundResource(R.drawable.back_round_orange);
        lottieView.setVisibility(View.INVISIBLE);
      }
    }
  }
}
