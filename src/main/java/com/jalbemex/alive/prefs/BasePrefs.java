/*
 * Empty base type that UserPrefs extends; it adds no state or behaviour.
 */
package com.jalbemex.alive.prefs;

public class BasePrefs {
}
