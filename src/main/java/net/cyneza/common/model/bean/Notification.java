package net.cyneza.common.model.bean;

/**
 * A notice shown in the home tab's scrolling notification line.
 */
public class Notification {
    private String title;

    public String getTitle() {
        return title;
    }
}
