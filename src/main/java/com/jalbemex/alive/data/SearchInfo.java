/*
 * Plain record of one search hit: an id plus two match flags.
 */
package com.jalbemex.alive.data;

/**
 * Результаты поиска
 */
class SearchInfo {
    public int id;
    public boolean inText;
    public boolean inNote;
}
