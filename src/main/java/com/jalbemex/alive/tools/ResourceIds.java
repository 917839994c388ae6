package com.jalbemex.alive.tools;

import com.jalbemex.alive.R;

/**
 * Resource tables. The first six are indexed by the theme number the user picks (0 to 7) and
 * have one entry per theme.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /** Activity themes. */
    public static final int[] styleIds = {R.style.AppTheme_Blue, R.style.AppTheme_Indigo,
            R.style.AppTheme_Purple, R.style.AppTheme_Green, R.style.AppTheme_Pink,
            R.style.AppTheme_Red, R.style.AppTheme_Orange, R.style.AppTheme_Dark};

    /** Alert dialog styles. */
    public static final int[] textIds = {R.style.AlertStyle_Blue, R.style.AlertStyle_Indigo,
            R.style.AlertStyle_Purple, R.style.AlertStyle_Green, R.style.AlertStyle_Pink,
            R.style.AlertStyle_Red, R.style.AlertStyle_Orange, R.style.AlertStyle_Dark};

    /** Dialog window themes, for ActivityAbout and some alert dialogs. */
    public static final int[] themeIds = {R.style.DialogTheme_Blue, R.style.DialogTheme_Indigo,
            R.style.DialogTheme_Purple, R.style.DialogTheme_Green, R.style.DialogTheme_Pink,
            R.style.DialogTheme_Red, R.style.DialogTheme_Orange, R.style.DialogTheme_Dark};

    /** Main colour of each theme. */
    public static final int[] colorIds = {R.color.blue500, R.color.indigo500, R.color.purple500,
            R.color.green500, R.color.pink500, R.color.red500, R.color.deepOrange500,
            R.color.blueGray700};

    /** Background of a selected word, in the theme's colour. */
    public static final int[] drawableIds = {R.drawable.back_round_blue,
            R.drawable.back_round_indigo, R.drawable.back_round_purple, R.drawable.back_round_green,
            R.drawable.back_round_pink, R.drawable.back_round_red, R.drawable.back_round_orange,
            R.drawable.back_round_b_gray};

    /** The theme choices in layout selector_theme. */
    public static final int[] viewIds = {R.id.theme_0, R.id.theme_1, R.id.theme_2, R.id.theme_3,
            R.id.theme_4, R.id.theme_5, R.id.theme_6, R.id.theme_7};

    /** Round backgrounds for letters and icons; more than one suggestion list takes. */
    public static final int[] iconIds = {R.drawable.back_round_blue, R.drawable.back_round_green,
            R.drawable.back_round_indigo, R.drawable.back_round_orange, R.drawable.back_round_pink,
            R.drawable.back_round_purple, R.drawable.back_round_red, R.drawable.back_round_b_gray,
            R.drawable.back_round_teal, R.drawable.back_round_cyan, R.drawable.back_round_amber,
            R.drawable.back_round_brown, R.drawable.back_round_lime, R.drawable.back_round_lblue,
            R.drawable.back_round_dpurple, R.drawable.back_round_gray};

    /** Avatar pictures; a user image "drawable:N" is layoutIds[N]. */
    public static final int[] layoutIds = {R.drawable.avatar_0, R.drawable.avatar_1,
            R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5,
            R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8};
}
