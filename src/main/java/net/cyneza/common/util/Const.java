/*
 * Holds string constants only: keys for messages, grouped by the payload type each block comment
 * names, plus image resource names and two name suffixes for selected and unselected states. No
 * value is computed or checked at run time, so each value matters only where other code compares
 * it to a key it receives.
 */
package net.cyneza.common.util;

/**
 * Every member is a public static final String and there are no methods, so the class serves only
 * as a namespace for these values.
 */
public class Const {

    /***************************************************
     * To send empty message.
     *
     * @see #TYPE_SIGN_IN_SUCCESS_EMPTY
     * @see #TYPE_SIGN_EXPIRED_EMPTY
     **************************************************/
    public static final String TYPE_PAY_SUCCESS_EMPTY = "pay_success";
    /**
     * All values in this class are distinct lowercase strings, so two keys compare equal only when
     * they are the same constant.
     */
    public static final String TYPE_SIGN_IN_SUCCESS_EMPTY = "sign_in_success";
    public static final String TYPE_SIGN_UP_SUCCESS_EMPTY = "sign_up_success";
    public static final String TYPE_RESET_PASSWORD_SUCCESS_EMPTY = "reset_password_success";
    public static final String TYPE_SIGN_EXPIRED_EMPTY = "sign_expired";
    public static final String TYPE_BACK_TO_MAIN_EMPTY = "back_to_main";
    public static final String TYPE_ADD_CART_ORDER_SUCCESS_EMPTY = "add_cart_order_success";
    public static final String TYPE_REFRESH_USER_INFO_EMPTY = "refresh_user_info";
    public static final String TYPE_UPDATE_PERSONAL_SUCCESS_USERBASEINFO = "update_personal_success";


    /***************************************************
     * Used type of String to send messages.
     *
     * @see #TYPE_SHOW_ALERT_STRING
     **************************************************/
    public static final String TYPE_SHOW_ALERT_STRING = "show_alert";
    public static final String TYPE_REFRESH_SHOPCART_NUMBER = "refresh_shopcart_num";

    /***************************************************
     * Used type of int to send messages.
     *
     * @see #TYPE_CHECK_MALL_INT
     **************************************************/
    public static final String TYPE_CHECK_MALL_INT = "check_mall";

    /***************************************************
     * Used type of UserBaseInfo to send messages.
     *
     * @see #TYPE_TO_UPDATE_PERSONAL_USERBASEINFO
     **************************************************/
    public static final String TYPE_TO_UPDATE_PERSONAL_USERBASEINFO = "to_update_personal";

    /**
     * 购物车页面背景刷新
     */
    public static final String TYPE_REFRESH_SHOPCART_LIST_BACKGROUND = "refresh_shopcart_list_background";

    /***************************************************
     * Used resource of Images.
     *
     * @see #IMG_SPLASH
     * @see #IMG_NEW_USER_GUIDE_RESOURCE
     **************************************************/
    public static final String IMG_SPLASH = "splash";
    public static final String IMG_NEW_USER_GUIDE_RESOURCE = "new_user_guide_res";

    /**
     * The two suffixes differ only by the "un" prefix, so appending either to one base name gives
     * a pair of names, for example "tab" becomes "tab_selected" and "tab_unselected".
     */
    public static final String UI_SUFFIX_SELECTED = "_selected";
    public static final String UI_SUFFIX_UNSELECTED = "_unselected";
}
