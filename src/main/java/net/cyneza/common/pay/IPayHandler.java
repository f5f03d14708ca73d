/*
 * A handler gets the view, bill and user key and returns whether it took the bill.
 */
package net.cyneza.common.pay;

import net.cyneza.common.contract.IPay;
import net.cyneza.common.model.bean.Bill;
import net.cyneza.common.model.bean.UserKey;

public interface IPayHandler {

    boolean handle(IPay.View view, Bill bill, UserKey accessId);
}
