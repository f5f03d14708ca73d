/*
 * Gson model holding the cart count from the JSON key size. If the key is missing, the field keeps
 * its default of 0.
 */
package net.cyneza.common.model;

import com.google.gson.annotations.SerializedName;

public class CartNum {

    @SerializedName("size")
    private int size;

    @Override
    public String toString() {
        return "CartNum{" +
                "size='" + size + "'" +
                '}';
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
