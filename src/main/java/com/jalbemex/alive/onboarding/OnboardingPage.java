package com.jalbemex.alive.onboarding;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

/**
 * One onboarding page: a title, a body text, a background colour, a picture and a small icon for
 * the page indicator.
 */
public class OnboardingPage implements Serializable {

    private final String title;
    private final String body;
    private final int bgColor;
    private final int image;
    private final int icon;

    public OnboardingPage(String title, String body, int bgColor, @DrawableRes int image, @DrawableRes int icon) {
        this.title = title;
        this.body = body;
        this.bgColor = bgColor;
        this.image = image;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getBgColor() {
        return bgColor;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }
}
