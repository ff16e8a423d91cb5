package com.zalmetra.mobileshop.common;

import android.text.TextUtils;

import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

/**
 * Checks of the goods that a diary photo's tags point to.
 */
public class CategoryDropdown {

    public static boolean isEmpty(String id) {
        return TextUtils.isEmpty(id) || "0".equals(id);
    }

    /** A goods that can be opened: there is one and it has an id. */
    public static boolean isValid(SIMPLEGOODS goods) {
        return goods != null && !isEmpty(goods.goodsId);
    }
}
