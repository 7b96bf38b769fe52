package com.quavitec.bt.state;

import java.util.ArrayList;

/**
 * Static holder for a list of strings
 */
public class StringListHolder {

    /**
     * The one instance, made when the class loads.
     */
    private static StringListHolder instance = new StringListHolder();

    ArrayList<String> items = new ArrayList<>();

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
