/*
 * Pairs a query string with the numeric id reported when it is removed.
 */
package com.brirora.android.widget;

public class QueryData {
    public int id;
    public String query;

    public QueryData(int id, String query){
        this.id = id;
        this.query = query;
    }
}
