package net.cyneza.common.model.bean;

/**
 * A ware in the home and mall lists; price is the original price, latestPrice the current one.
 */
public class Ware {
    private String id;
    private String name;
    private String image;
    private double price;
    private double latestPrice;
    private String playTypeIcon;
    private int playType;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public double getLatestPrice() {
        return latestPrice;
    }

    public String getPlayTypeIcon() {
        return playTypeIcon;
    }

    public int getPlayType() {
        return playType;
    }

    public String getUrl() {
        return url;
    }
}
