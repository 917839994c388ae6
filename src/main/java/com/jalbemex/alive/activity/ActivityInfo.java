package com.jalbemex.alive.activity;

/**
 * Fixed resources of one happy activity; getType gives its number (1 to 8).
 */
public interface ActivityInfo {
    int getImageRes();

    int getNameRes();

    int getDescRes();

    int getHelpRes();

    int getHelpTitleRes();

    int getHelpSummaryRes();

    int getShortDescRes();

    int getDuration();

    int getType();
}
