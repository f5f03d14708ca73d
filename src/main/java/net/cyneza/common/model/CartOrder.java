/*
 * Holds one cart entry as parsed from server data; only number can change after parsing, through
 * setNumber, and every other field keeps what the server sent.
 */
package net.cyneza.common.model;

import java.util.List;

import net.cyneza.common.model.bean.Match;

/**
 * One cart entry. type is one of CartFragment's ORDER_TYPE_* values (1, 2, 3); the unit price
 * shown is warePrice × discount; matches may be null.
 */
public class CartOrder {
    private String id;
    private int type;
    private String wareName;
    private String wareThumbUrl;
    /**
     * Per-unit list price before discount; for example a price of 20 with a discount of 0.8 gives
     * a shown unit price of 16.
     */
    private float warePrice;
    private float discount;
    private int number;
    private String description;
    private List<Match> matches;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getWareName() {
        return wareName;
    }

    public String getWareThumbUrl() {
        return wareThumbUrl;
    }

    public float getWarePrice() {
        return warePrice;
    }

    public float getDiscount() {
        return discount;
    }

    public int getNumber() {
        return number;
    }

    /**
     * No check is made, so zero or negative counts are stored as given.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public List<Match> getMatches() {
        return matches;
    }

    /**
     * Leaves out the thumbnail URL, description and matches, so two orders that differ only in
     * those print alike.
     */
    @Override
    public String toString() {
        return "CartOrder{"
                + "id='" + id + '\''
                + ", type=" + type
                + ", wareName='" + wareName + '\''
                + ", warePrice=" + warePrice
                + ", discount=" + discount
                + ", number=" + number
                + '}';
    }
}
