package net.cyneza.common.model.bean;

/**
 * The signed-in user returned by the sign-in requests; id and token become the UserKey.
 */
public class User {
    private String id;
    private String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
