package com.zalmetra.mobileshop.protocol.constant;

/**
 * The sort orders of the goods lists, as sent in a search's sort_type. The screens name the
 * default order DEFAULT, DEFAULT_SORT or SORT_DEFAULT.
 */
public class SortConstants {
    /** 综合: the shop's own order */
    public static final String DEFAULT = "general";
    public static final String DEFAULT_SORT = DEFAULT;
    public static final String SORT_DEFAULT = DEFAULT;
    /** best sellers first */
    public static final String SALE = "sales";
    public static final String PRICE_ASC = "price_asc";
    public static final String SORT_PRICE_ASC = PRICE_ASC;
    public static final String PRICE_DESC = "price_desc";
    public static final String SORT_PRICE_DESC = PRICE_DESC;
}
