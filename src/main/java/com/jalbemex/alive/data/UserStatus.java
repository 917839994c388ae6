/*
 * The user's coin balance in money and their experience points, both ints that start at 0 and
 * change only through the setters.
 */
package com.jalbemex.alive.data;

/**
 * The user's coins and experience points.
 */
public class UserStatus {

    private int money;
    private int experience;

    public UserStatus() {
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
