package net.cyneza.common.model.bean;

/**
 * A ware recommended in the empty cart; more is also the list's view type (0 for a ware).
 */
public class RecommendWare {
    private int more;
    private String pic;
    private String name;
    private int prizeId;
    private String detailPage;

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public String getDetailPage() {
        return detailPage;
    }
}
