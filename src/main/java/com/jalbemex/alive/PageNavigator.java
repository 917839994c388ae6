/*
 * Drives a four-button pager over a window of 11 items. Each click records an action code (0
 * first, 1 next, 2 prev, 3 last), moves position and notifies the listener. The caller keeps total
 * and perPage current and calls updateButtons, which enables buttons according to that action,
 * then repaints their backgrounds and the status text. Next and prev step by 10, so adjacent
 * windows share one item.
 */
package com.jalbemex.alive;

import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

class PageNavigator {
    private final String format;
    private final PageChangeListener listener;
    private final AppCompatImageButton nextButton;
    private final TextView statusText;
    private final AppCompatImageButton prevButton;
    private final AppCompatImageButton lastButton;
    private final AppCompatImageButton firstButton;
    public final View root;
    /**
     * action keeps the last button pressed and selects the enable rules in updateButtons.
     */
    public int action;
    public int position;
    public int total;
    public int selectedIndex;
    public String pageLabel;
    public String textLabel;
    public int pageIndex;
    public int perPage;


    public PageNavigator(View root, PageChangeListener listener, String format) {
        this.format = format;
        this.listener = listener;
        this.root = root;
        action = 0;
        position = 0;
        nextButton = (AppCompatImageButton) root.findViewById(R.id.next_page);
        nextButton.setOnClickListener(this::onNextPage);
        lastButton = (AppCompatImageButton) root.findViewById(R.id.last_page);
        lastButton.setOnClickListener(this::onLastPage);
        prevButton = (AppCompatImageButton) root.findViewById(R.id.prev_page);
        prevButton.setOnClickListener(this::onPrevPage);
        firstButton = (AppCompatImageButton) root.findViewById(R.id.first_page);
        firstButton.setOnClickListener(this::onFirstPage);
        statusText = (TextView) root.findViewById(R.id.status);
    }

    private void onFirstPage(View view) {
        action = 0;
        position = 0;
        if (listener != null)
            listener.onPageChanged();
    }

    private void onPrevPage(View view) {
        action = 2;
        // Steps back 10 and clamps at 0: position 25 gives 15, and position 5 gives 0.
        position = position - 11 + 1;
        if (position < 0)
            position = 0;
        if (listener != null)
            listener.onPageChanged();
    }

    private void onLastPage(View view) {
        action = 3;
        // Places the last window flush with the end: total 47 gives 36, and fewer than 11 items
        // give 0.
        position = Math.max(total - 11, 0);
        if (listener != null)
            listener.onPageChanged();

    }

    private void onNextPage(View view) {
        action = 1;
        // There is no upper clamp here; after this press, updateButtons disables next and last
        // once position reaches total minus 11.
        position = position + 11 - 1;
        if (listener != null)
            listener.onPageChanged();
    }

    public void updateButtons() {
        switch (action) {
            default:
                firstButton.setEnabled(true);
                prevButton.setEnabled(true);
                // Next and last stay enabled only while a full window beyond position remains:
                // with total 47, position 30 enables them and position 40 does not.
                lastButton.setEnabled(position < total - 11);
                nextButton.setEnabled(position < total - 11);
                break;
            case 0:
                firstButton.setEnabled(false);
                prevButton.setEnabled(false);
                lastButton.setEnabled(position < total - 11);
                nextButton.setEnabled(position < total - 11);
                break;
            case 2:
                // After stepping back, first and prev are disabled once position reaches 0.
                firstButton.setEnabled(position > 0);
                prevButton.setEnabled(position > 0);
                lastButton.setEnabled(true);
                nextButton.setEnabled(true);
                break;
            case 3:
                firstButton.setEnabled(true);
                prevButton.setEnabled(true);
                lastButton.setEnabled(false);
                nextButton.setEnabled(false);
                break;
        }
        updateIcons();
        updateStatus();
    }

    public void updateStatus() {
        // format gets three ints: the first shown item counted from 1, the last as position plus
        // perPage, and total; position 10, perPage 11 and total 47 give 11, 21, 47.
        statusText.setText(String.format(format, position + 1, position + perPage, total));
    }

    private void updateIcons() {
        // Reads isEnabled, so it must run after the enable flags are set.
        nextButton.setBackgroundResource(nextButton.isEnabled() ? R.drawable.back_nav : R.drawable.back_nav_not);
        firstButton.setBackgroundResource(firstButton.isEnabled() ? R.drawable.back_nav : R.drawable.back_nav_not);
        prevButton.setBackgroundResource(prevButton.isEnabled() ? R.drawable.back_nav : R.drawable.back_nav_not);
        lastButton.setBackgroundResource(lastButton.isEnabled() ? R.drawable.back_nav : R.drawable.back_nav_not);
    }
}
