/*
 * Builds one node of the category tree from JSON. For each entry of "children" it creates a new
 * node and calls fromJson on it, which in turn parses that child's own children.
 */
package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the category tree, with its sub-categories (empty for a leaf).
 */
public class CategoryEntity {
    public String id;
    public String name;
    public String image;
    public List<CategoryEntity> children = new ArrayList<>();

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("cat_id");
        name = json.optString("cat_name");
        image = json.optString("image");
        // Clearing first makes a second fromJson replace the children instead of appending to
        // them.
        children.clear();
        JSONArray array = json.optJSONArray("children");
        // A missing "children" array leaves the list empty, which marks a leaf.
        for (int i = 0; array != null && i < array.length(); i++) {
            CategoryEntity child = new CategoryEntity();
            child.fromJson(array.optJSONObject(i));
            children.add(child);
        }
    }
}
