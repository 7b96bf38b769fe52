package com.quavitec.bt.state;

import java.util.ArrayList;

/**
 * Static holder for a list of strings
 */
public class StringListHolder {

    /**
     * Holds no instance until one is assigned, so callers may get null.
     */
    private static StringListHolder instance = null;

    ArrayList<String> items;

    public static StringListHolder getInstance() {
       return instance;
    }

    /**
     * Returns the stored list itself, so any change a caller makes is shared.
     */
    public ArrayList<String> getItems() {
        return items;
    }

}
