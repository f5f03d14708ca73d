/*
 * Container contract for setting the title, title bar visibility and a third button.
 */
package net.cyneza.common.contract;

public interface IWebParent {
    void updateTitle(String title);

    void setTitleBarVisible(boolean visible);

    void showThirdButton();
}
