package com.zalmetra.mobileshop.module;

import org.json.JSONObject;

/**
 * The common part of one home-page module: its tap route, its height ratio (width / height) and
 * its divider lines.
 */
public class ModuleData {
    public String action;
    public float ratio;
    public boolean showTopLine;
    public boolean showBottomLine;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        action = json.optString("action");
        ratio = (float) json.optDouble("ratio", 0);
        showTopLine = json.optInt("top_line") == 1;
        showBottomLine = json.optInt("bottom_line") == 1;
    }
}
