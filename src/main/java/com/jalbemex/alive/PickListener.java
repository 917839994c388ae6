/*
 * Callback that receives a picked item's index together with a string describing it.
 */
package com.jalbemex.alive;

public interface PickListener {
    void onItemPicked(int index, String item);
}
