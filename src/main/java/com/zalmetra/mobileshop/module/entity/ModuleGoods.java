/*
 * Extends the parsed simple goods entry with an action string read from the same JSON; action
 * stays null when no JSON is given.
 */
package com.zalmetra.mobileshop.module.entity;

import android.annotation.SuppressLint;

import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ModuleGoods extends SIMPLEGOODS {

    public String action;

    public ModuleGoods(JSONObject jsonObject) {
        super(jsonObject);

        if (jsonObject != null) {
            action = jsonObject.optString("action");
        }
    }

}
