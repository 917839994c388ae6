/*
 * A settings row that stores a theme as an int index and shows that theme's colour as a swatch in
 * the row's widget frame. Clicking the row opens a dialog whose views are tagged with their index.
 * A tap hands that index to applyTheme, which persists it, redraws the swatch and notifies the
 * change listener. The swatch can be drawn only after onBindViewHolder has stored the row view, so
 * a value applied earlier shows up at the next bind.
 */
package com.jalbemex.alive.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbemex.alive.R;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;

public class ThemePickerPreference extends Preference implements Preference.OnPreferenceClickListener {

    /**
     * Index into ResourceIds.colorIds; also the fallback when no value has been persisted.
     */
    private int selectedTheme = 0;
    private View rowView;
    private float density = 0;

    public ThemePickerPreference(Context context) {
        super(context);
        init(context, null);
    }

    public ThemePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemePickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When not restoring, defaultValue must be non-null, because applyTheme takes an int and
        // unboxes it.
        applyTheme(restorePersistedValue ? getPersistedInt(selectedTheme) : (Integer) defaultValue);
    }

    private void init(Context context, AttributeSet attrs) {
        // Kept for converting the 8dp end padding in updateSwatch to pixels.
        density = getContext().getResources().getDisplayMetrics().density;
        setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
        if (attrs != null) {
            attrs.getAttributeBooleanValue(null, "alphaSlider", false);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Stored so applyTheme can refresh the swatch outside a bind; each bind rebuilds the
        // swatch.
        rowView = holder.itemView;
        updateSwatch();
    }

    private void updateSwatch() {
        // Nothing is drawn before the first bind.
        if (rowView == null) return;
        ImageView swatchView = new ImageView(getContext());
        swatchView.setMinimumHeight((int) getContext().getResources().getDimensionPixelSize(R.dimen.btn_size));
        swatchView.setMinimumWidth((int) getContext().getResources().getDimensionPixelSize(R.dimen.btn_size));
        LinearLayout widgetFrameView = ((LinearLayout) rowView.findViewById(android.R.id.widget_frame));
        if (widgetFrameView == null) return;
        widgetFrameView.setVisibility(View.VISIBLE);
        widgetFrameView.setPadding(
                widgetFrameView.getPaddingLeft(),
                widgetFrameView.getPaddingTop(),
                (int) (8f * density),
                widgetFrameView.getPaddingBottom());
        // Clearing the frame first keeps a single swatch when the row is bound or a theme is
        // applied again.
        int widgetFrameCount = widgetFrameView.getChildCount();
        if (widgetFrameCount > 0) {
            widgetFrameView.removeViews(0, widgetFrameCount);
        }
        widgetFrameView.addView(swatchView);
        widgetFrameView.setMinimumWidth(0);
        // selectedTheme must be a valid index into colorIds.
        swatchView.setBackgroundColor(getContext().getResources().getColor(ResourceIds.colorIds[selectedTheme]));
    }

    private void applyTheme(int theme) {
        if (shouldPersist())
            persistInt(theme);
        this.selectedTheme = theme;
        updateSwatch();
        // The listener's return value is ignored, so the theme is already persisted and shown even
        // if the listener returns false. With no listener set, the NullPointerException is caught
        // and printed.
        try {
            getOnPreferenceChangeListener().onPreferenceChange(this, theme);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.selector_theme, null);

        // The dialog is shown before the theme views are wired, and the click handler below
        // captures it so it can close the dialog after a pick.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCustomTitle(DialogUtils.createHeaderView(getContext(), getContext().getString(R.string.choose_theme), getContext().getResources().getDisplayMetrics().density, R.drawable.ic_build))
                .setView(layout)
                .setNegativeButton(R.string.cancel, null)
                .show();

        View.OnClickListener ocl = v -> {
            applyTheme((Integer) v.getTag());
            dialog.cancel();
        };

        for (int i = 0; i < ResourceIds.viewIds.length; i++) {
            View themeView = layout.findViewById(ResourceIds.viewIds[i]);
            themeView.setOnClickListener(ocl);
            // The tag is the loop index, so the theme value is the view's position in
            // ResourceIds.viewIds. Every id there must exist in the layout, or findViewById
            // returns null and setOnClickListener throws.
            themeView.setTag(i);
        }
        // Returns false, so the click is not reported as handled.
        return false;
    }
}
