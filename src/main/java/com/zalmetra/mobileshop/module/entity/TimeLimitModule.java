/*
 * Home module of the time-limited sale; its sale info is read from the same JSON object as the
 * module's common fields.
 */
package com.zalmetra.mobileshop.module.entity;

import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.protocol.entity.TimeLimitInfo;

import org.json.JSONObject;

/**
 * The home module of the running time-limited sale.
 */
public class TimeLimitModule extends ModuleData {
    public TimeLimitInfo info = new TimeLimitInfo();

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // The sale fields sit at the module's top level, not under a nested key.
        info.fromJson(json);
    }
}
