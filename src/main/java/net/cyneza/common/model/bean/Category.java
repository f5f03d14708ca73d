/*
 * Holds a mall category's id and display name as parsed from server data, with no behaviour.
 */
package net.cyneza.common.model.bean;

/**
 * A mall category.
 */
public class Category {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
