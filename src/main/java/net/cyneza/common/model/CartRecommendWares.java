/*
 * Gson model of the cart's recommendation block: a list of recommended wares, an int flag and a
 * URL, read from the JSON keys list, isMoreRecommend and moreRecommendUrl. Equality and hashing
 * use all three fields.
 */
package net.cyneza.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.cyneza.common.model.bean.RecommendWare;

public class CartRecommendWares {
    @SerializedName("list")
    private List<RecommendWare> list;
    @SerializedName("isMoreRecommend")
    private int isMoreRecommend;
    @SerializedName("moreRecommendUrl")
    private String moreRecommendUrl;

    public List<RecommendWare> getList() {
        return list;
    }

    public void setList(List<RecommendWare> list) {
        this.list = list;
    }

    public int getIsMoreRecommend() {
        return isMoreRecommend;
    }

    public void setIsMoreRecommend(int isMoreRecommend) {
        this.isMoreRecommend = isMoreRecommend;
    }

    public String getMoreRecommendUrl() {
        return moreRecommendUrl;
    }

    public void setMoreRecommendUrl(String moreRecommendUrl) {
        this.moreRecommendUrl = moreRecommendUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartRecommendWares that = (CartRecommendWares) o;

        if (isMoreRecommend != that.isMoreRecommend) return false;
        // The list comparison relies on List.equals, so two lists are equal only with equal
        // elements in the same order.
        if (list != null ? !list.equals(that.list) : that.list != null) return false;
        return moreRecommendUrl != null ? moreRecommendUrl.equals(that.moreRecommendUrl) : that.moreRecommendUrl == null;

    }

    @Override
    public int hashCode() {
        // Starts from the list hash and folds in the flag and then the URL by multiplying by 31.
        // For example, a null list, flag 1 and a null URL give (0 * 31 + 1) * 31 + 0 = 31.
        int result = list != null ? list.hashCode() : 0;
        result = 31 * result + isMoreRecommend;
        result = 31 * result + (moreRecommendUrl != null ? moreRecommendUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only moreRecommendUrl is quoted; the list prints through its own toString.
        return "CartRecommendWares{" +
                "list=" + list +
                ", isMoreRecommend=" + isMoreRecommend +
                ", moreRecommendUrl='" + moreRecommendUrl + '\'' +
                '}';
    }
}
