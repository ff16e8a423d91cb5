package com.zalmetra.mobileshop.common.model;

import com.zalmetra.mobileshop.protocol.entity.MAGAZINE;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.view.tagview.Tag;

import java.util.ArrayList;

/**
 * The pages of one search loaded so far. type tells which list holds them: 0 or 1 goods, 2
 * magazines ("masinfo"), 3 posts (this shop's server finds none). tags are words that narrow
 * the search further.
 */
public class SearchResult {
    public int type;
    public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    public ArrayList<MAGAZINE> masinfoList = new ArrayList<>();
    public ArrayList<?> postList = new ArrayList<>();
    public ArrayList<Tag> tags = new ArrayList<>();
    public boolean hasMore;

    /** Nothing was found. */
    public boolean isEmpty() {
        return goodsList.isEmpty() && masinfoList.isEmpty() && postList.isEmpty();
    }
}
