/*
 * Play list contract: the presenter loads play items, and the view shows them or a network-failure
 * view.
 */
package net.cyneza.common.contract;

import java.util.List;

import net.cyneza.common.model.bean.PlayItem;

public interface IPlay {
    interface View extends IBase.View {
        void showPlayItems(List<PlayItem> playItems);

        void showNetworkFailedView();

        void hideNetowrkFailedView();
    }

    interface Presenter extends IBase.Presenter<View> {
        void doLoadPlayItems();
    }

}
