/*
 * Holds string IDs for tracked events, grouped by screen under comment headings. Every constant
 * name starts with EVENT_, and every value is a lowercase string that starts with its area: main_,
 * index_, mall_, play_, cart_, me_ or settings_.
 */
package net.cyneza.common.util;

/**
 * These are compile-time constants, so callers hold their literal values, and a changed value
 * takes effect only in callers that are recompiled.
 */
public class UmengConst {
    
    /**********************************************************
     * ID add in this section should always begin with EVENT_
     *********************************************************/

    //Global
    public static final String EVENT_MAIN_TO_HOME = "main_to_home";
    /**
     * Navigation IDs share the main_to_ prefix followed by the destination word; for example,
     * EVENT_MAIN_TO_CART is "main_to_cart".
     */
    public static final String EVENT_MAIN_TO_MALL = "main_to_mall";
    public static final String EVENT_MAIN_TO_PLAY = "main_to_play";
    public static final String EVENT_MAIN_TO_CART = "main_to_cart";
    public static final String EVENT_MAIN_TO_ME = "main_to_me";

    //Main page
    public static final String EVENT_INDEX_SEARCH = "index_search";
    public static final String EVENT_INDEX_POPULARITY = "index_popularity";
    public static final String EVENT_INDEX_LATEST = "index_latest";
    /**
     * The _prize IDs repeat index_popularity and index_latest with a _prize suffix, so each pair
     * stays distinct as strings.
     */
    public static final String EVENT_INDEX_POPULARITY_PRIZE = "index_popularity_prize";
    public static final String EVENT_INDEX_LATEST_PRIZE = "index_latest_prize";
    public static final String EVENT_INDEX_BFG = "index_bfg";
    public static final String EVENT_INDEX_CCG = "index_ccg";
    public static final String EVENT_INDEX_PKG = "index_pkg";
    public static final String EVENT_INDEX_MESSAGE = "index_message";
    public static final String EVENT_INDEX_SHARE = "index_share";
    public static final String EVENT_INDEX_BANNER = "index_banner";
    public static final String EVENT_INDEX_RULE = "index_rule";

    //MALL
    public static final String EVENT_MALL_CATEGORY = "mall_category";
    /**
     * Same pattern as the index IDs: mall_category plus a _prize suffix.
     */
    public static final String EVENT_MALL_CATEGORY_PRIZE = "mall_category_prize";


    //Play
    public static final String EVENT_PLAY_NEWBIE ="play_newbie";
    public static final String EVENT_PLAY_BFG="play_bfg";
    public static final String EVENT_PLAY_CCG="play_ccg";
    public static final String EVENT_PLAY_PKG="play_pkg";

    //Cart
    public static final String EVENT_CART_SUBMIT_ORDER="cart_generation";
    /**
     * Name and value differ here, so recorded events carry "cart_generation", not anything
     * containing "submit_order".
     */
    public static final String EVENT_CART_DELETE="cart_delete";
    /**
     * The value drops the name's "ware" part and is just "cart_recommend".
     */
    public static final String EVENT_CART_RECOMMEND_WARE="cart_recommend";

    //ME
    public static final String EVENT_ME_LOGIN = "me_login";
    public static final String EVENT_ME_LOGIN_WX = "me_login_wx";
    public static final String EVENT_ME_REGISTER="me_register";
    public static final String EVENT_ME_PROFILE="me_profile";
    public static final String EVENT_ME_ADDRESS="me_address";
    /**
     * The value is "me_order" without a list suffix; the winner variant below follows the same
     * form as "me_winner_order".
     */
    public static final String EVENT_ME_ORDER_LIST = "me_order";
    public static final String EVENT_ME_WINNER_ORDER_LIST="me_winner_order";
    public static final String EVENT_ME_RECHARGE = "me_recharge";
    public static final String EVENT_ME_FEEDBACK="me_feedback";
    public static final String EVENT_ME_FORGET_PWD="me_forget_pwd";
    public static final String EVENT_ME_SETTINGS="me_settings";
    public static final String EVENT_ME_RECHARGE_HISTORY="me_recharge_history";


    //Settings
    public static final String EVENT_SETTINGS_LOGOUT = "settings_logout";

}
