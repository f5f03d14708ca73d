/*
 * Holds the signed-in user's avatar, nickname, balance and three page URLs parsed from server
 * data; only avatar and nickname have setters, so a local profile edit can change them while
 * balance and the URLs stay as received.
 */
package net.cyneza.common.model.bean;

/**
 * The signed-in user's profile shown in the Me tab and the personal data screen.
 */
public class UserBaseInfo {
    private String avatar;
    private String nickname;
    /**
     * A double, so amounts can carry binary rounding error; 0.1, for example, has no exact double
     * form.
     */
    private double balance;
    private String rechargeUrl;
    private String redPackageUrl;
    private String cloudCurrencyUrl;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getBalance() {
        return balance;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public String getRedPackageUrl() {
        return redPackageUrl;
    }

    public String getCloudCurrencyUrl() {
        return cloudCurrencyUrl;
    }
}
