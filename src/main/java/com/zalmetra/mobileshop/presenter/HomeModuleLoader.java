/*
 * Fetches the home page's module list and rebuilds modules from each answer. createModule picks
 * the module class from each element's "type" field and fills it from the same JSON. Elements of a
 * type it doesn't know are skipped, so the list keeps the server's order minus those.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.module.entity.BannerModule;
import com.zalmetra.mobileshop.module.entity.GoodsListModule;
import com.zalmetra.mobileshop.module.entity.TimeLimitModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the modules of the home page (command Home.getModules) into {@link #modules}, in the
 * order the server gives.
 */
public class HomeModuleLoader extends BasePresenter {

    public static final String CMD_MODULES = "Home.getModules";

    public final ArrayList<ModuleData> modules = new ArrayList<>();

    public HomeModuleLoader(Context context) {
        super(context);
    }

    public void load() {
        run(CMD_MODULES);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // Clearing first makes each answer replace the previous modules; a null data array leaves
        // the home page with no modules.
        modules.clear();
        JSONArray array = request.dataArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            ModuleData module = createModule(array.getJSONObject(i));
            // A null here means a type with no module class, which is dropped instead of failing
            // the whole answer.
            if (module != null) {
                modules.add(module);
            }
        }
    }

    /**
     * The module of a type this app shows ("banner", "time_limit", "goods_list"), or null.
     */
    private static ModuleData createModule(JSONObject json) {
        ModuleData module;
        // A missing "type" gives "" and, like {"type":"video"}, falls to default and yields null.
        switch (json.optString("type")) {
            case "banner":
                module = new BannerModule();
                break;
            case "time_limit":
                module = new TimeLimitModule();
                break;
            case "goods_list":
                module = new GoodsListModule();
                break;
            default:
                return null;
        }
        // Reached only after a class was chosen, since default returns before it.
        module.fromJson(json);
        return module;
    }
}
