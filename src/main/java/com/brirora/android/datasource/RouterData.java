/*
 * Gson-shaped routing config holding the tab entries and URL rules.
 */
package com.brirora.android.datasource;

import java.util.ArrayList;

public class RouterData {

    public ArrayList<RouterTab> tabs;
    public ArrayList<RouterRule> rules;
}
