/*
 * Holds one shared cart count. updateNum and reset post a refresh_shopcart_num pack to CandyBox
 * only when the stored value actually changes, so repeated equal values send nothing.
 */
package net.cyneza.common.util;

public class CartNumSingleton {
    private static volatile CartNumSingleton instance;
    private int mNum = 0;

    public static CartNumSingleton getInstance() {
        if (instance == null) {
            instance = new CartNumSingleton();
        }
        return instance;
    }

    public void updateNum(int num) {
        if (mNum != num) {
            mNum = num;
            CandyBox.put(Pack.empty("refresh_shopcart_num"));
        }
    }

    public int getNum() {
        return mNum;
    }

    public void reset() {
        if (mNum != 0) {
            mNum = 0;
            CandyBox.put(Pack.empty("refresh_shopcart_num"));
        }
    }
}
