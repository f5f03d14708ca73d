package net.cyneza.common.model.bean;

/**
 * One page of the new-user guide; pic is the picture URL.
 */
public class NewUserGuideResource {
    private String pic;

    public String getPic() {
        return pic;
    }
}
