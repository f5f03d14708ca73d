package net.cyneza.common.model.bean;

/**
 * The session credentials: the user's access id and access token.
 */
public class UserKey {
    private String accessId;
    private String accessToken;

    public UserKey() {
    }

    public UserKey(String accessId, String accessToken) {
        this.accessId = accessId;
        this.accessToken = accessToken;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
