package com.jalbemex.alive.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.app.y;
import android.support.v7.app.z;
import android.support.v7.preference.Preference;
import android.support.v7.preference.aq;
import android.support.v7.preference.s;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbemex.alive.R;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;

public class ThemePickerPreference extends Preference implements s {

    private int selectedTheme = Color.BLACK;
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
    protected Object a(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void a(boolean restorePersistedValue, Object defaultValue) {
        applyTheme(restorePersistedValue ? f(selectedTheme) : (Integer) defaultValue);
    }

    private void init(Context context, AttributeSet attrs) {
        density = I().getResources().getDisplayMetrics().density;
        a((s) this);
        if (attrs != null) {
            attrs.getAttributeBooleanValue(null, "alphaSlider", false);
        }
    }

    @Override
    public void a(aq holder) {
        super.a(holder);
        rowView = holder.itemView;
        updateSwatch();
    }

    private void updateSwatch() {
        if (rowView == null) return;
        ImageView swatchView = new ImageView(I());
        swatchView.setMinimumHeight((int) I().getResources().getDimensionPixelSize(R.dimen.btn_size));
        swatchView.setMinimumWidth((int) I().getResources().getDimensionPixelSize(R.dimen.btn_size));
        LinearLayout widgetFrameView = ((LinearLayout) rowView.findViewById(android.R.id.widget_frame));
        if (widgetFrameView == null) return;
        widgetFrameView.setVisibility(View.VISIBLE);
        widgetFrameView.setPadding(
                widgetFrameView.getPaddingLeft(),
                widgetFrameView.getPaddingTop(),
                (int) (8f * density),
                widgetFrameView.getPaddingBottom());
        int widgetFrameCount = widgetFrameView.getChildCount();
        if (widgetFrameCount > 0) {
            widgetFrameView.removeViews(0, widgetFrameCount);
        }
        widgetFrameView.addView(swatchView);
        widgetFrameView.setMinimumWidth(0);
        swatchView.setBackgroundColor(I().getResources().getColor(ResourceIds.colorIds[selectedTheme]));
    }

    private void applyTheme(int theme) {
        if (E())
            e(theme);
        this.selectedTheme = theme;
        updateSwatch();
        try {
            G().a(this, theme);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean a(Preference preference) {
        LayoutInflater inflater = LayoutInflater.from(I());
        View layout = inflater.inflate(R.layout.selector_theme, null);

        y dialog = new z(I())
                .a(DialogUtils.createHeaderView(I(), I().getString(R.string.choose_theme), I().getResources().getDisplayMetrics().density, R.drawable.ic_build))
                .b(layout)
                .b(R.string.cancel, null)
                .c();

        View.OnClickListener ocl = v -> {
            applyTheme((Integer) v.getTag());
            dialog.cancel();
        };

        for (int i = 0; i < ResourceIds.viewIds.length; i++) {
            View themeView = layout.findViewById(ResourceIds.viewIds[i]);
            themeView.setOnClickListener(ocl);
            themeView.setTag(i);
        }
        return false;
    }
}
