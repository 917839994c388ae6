package com.jalbemex.alive;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the typed reminder interval into the loaded alerts.
 */
class IntervalTextWatcher implements TextWatcher {
    final WaterAlertFragment fragment;

    IntervalTextWatcher(WaterAlertFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignored until the alerts have loaded; text that is not a number keeps the old interval.
        if (fragment.alerts == null) return;
        try {
            fragment.alerts.setInterval(Integer.parseInt(s.toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
