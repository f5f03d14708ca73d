package net.cyneza.common.model;

/**
 * The sign-up agreement; url is the page that shows it.
 */
public class UserAgreement {
    private String url;

    public String getUrl() {
        return url;
    }
}
