/*
 * Gson model of the bottom navigation bar: a version, three color strings and five tabs, each
 * bound to its JSON key. isValid, from Checkable, accepts the config only when all five tabs are
 * present and valid and all three colors pass Utils.isValidColor; version is not checked. tabUIs
 * returns the tabs in the fixed order home, mall, play, cart, me, and isValid walks that array.
 * equals, hashCode and toString cover all nine fields.
 */
package net.cyneza.common.model;

import com.google.gson.annotations.SerializedName;

import net.cyneza.common.model.bean.TabUI;
import net.cyneza.common.util.Utils;

public class NavigationConfig implements Checkable {
    @SerializedName("version")
    private String version;

    @SerializedName("bgColor")
    private String bgColor;

    @SerializedName("textNormalColor")
    private String textNormalColor;

    /**
     * The JSON key textFocusColor fills the field named textSelectedColor.
     */
    @SerializedName("textFocusColor")
    private String textSelectedColor;

    @SerializedName("home")
    private TabUI home;

    /**
     * The JSON key shop fills the field mall.
     */
    @SerializedName("shop")
    private TabUI mall;

    @SerializedName("play")
    private TabUI play;

    /**
     * The JSON key orderlist fills the field cart.
     */
    @SerializedName("orderlist")
    private TabUI cart;

    /**
     * The JSON key center fills the field me.
     */
    @SerializedName("center")
    private TabUI me;

    @Override
    public boolean isValid() {
        // Tabs are checked first; a null tab returns false before isValid would be called on it.
        for (TabUI tab : tabUIs()) {
            if (tab == null || !tab.isValid()) {
                return false;
            }
        }
        // Reached only when every tab has passed; a single color that fails Utils.isValidColor
        // makes the whole config invalid.
        if (Utils.isValidColor(bgColor)
                && Utils.isValidColor(textNormalColor)
                && Utils.isValidColor(textSelectedColor)) {
            return true;
        } else {
            return false;
        }
    }

    public TabUI[] tabUIs() {
        // A new array is built on each call, so reordering or replacing its slots does not touch
        // the fields.
        return new TabUI[]{home, mall, play, cart, me};
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public String getTextSelectedColor() {
        return textSelectedColor;
    }

    public void setTextSelectedColor(String textSelectedColor) {
        this.textSelectedColor = textSelectedColor;
    }

    public TabUI getHome() {
        return home;
    }

    public void setHome(TabUI home) {
        this.home = home;
    }

    public TabUI getMall() {
        return mall;
    }

    public void setMall(TabUI mall) {
        this.mall = mall;
    }

    public TabUI getPlay() {
        return play;
    }

    public void setPlay(TabUI play) {
        this.play = play;
    }

    public TabUI getCart() {
        return cart;
    }

    public void setCart(TabUI cart) {
        this.cart = cart;
    }

    public TabUI getMe() {
        return me;
    }

    public void setMe(TabUI me) {
        this.me = me;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationConfig that = (NavigationConfig) o;

        // Each check handles null on either side: a null field equals only a null field, and a
        // non-null field compares by its equals.
        if (bgColor != null ? !bgColor.equals(that.bgColor) : that.bgColor != null) return false;
        if (textNormalColor != null ? !textNormalColor.equals(that.textNormalColor) : that.textNormalColor != null)
            return false;
        if (textSelectedColor != null ? !textSelectedColor.equals(that.textSelectedColor) : that.textSelectedColor != null)
            return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (home != null ? !home.equals(that.home) : that.home != null) return false;
        if (mall != null ? !mall.equals(that.mall) : that.mall != null) return false;
        if (play != null ? !play.equals(that.play) : that.play != null) return false;
        if (cart != null ? !cart.equals(that.cart) : that.cart != null) return false;
        return me != null ? me.equals(that.me) : that.me == null;

    }

    @Override
    public int hashCode() {
        // Fields are combined in the same order as in equals with a factor of 31, and a null field
        // adds 0.
        int result = bgColor != null ? bgColor.hashCode() : 0;
        result = 31 * result + (textNormalColor != null ? textNormalColor.hashCode() : 0);
        result = 31 * result + (textSelectedColor != null ? textSelectedColor.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (home != null ? home.hashCode() : 0);
        result = 31 * result + (mall != null ? mall.hashCode() : 0);
        result = 31 * result + (play != null ? play.hashCode() : 0);
        result = 31 * result + (cart != null ? cart.hashCode() : 0);
        result = 31 * result + (me != null ? me.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Color and version strings are shown in single quotes, and tabs are printed through their
        // own toString.
        return "NavigationConfig{"
                + "bgColor='" + bgColor + '\''
                + ", textNormalColor='" + textNormalColor + '\''
                + ", textSelectedColor='" + textSelectedColor + '\''
                + ", version='" + version + '\''
                + ", home=" + home
                + ", mall=" + mall
                + ", play=" + play
                + ", cart=" + cart
                + ", me=" + me
                + '}';
    }
}
