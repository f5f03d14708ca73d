/*
 * Shared base for presenters that also holds static helpers for Checkable items: isValid tests a
 * whole collection and cleanInvalid filters a list. Subclasses that override onDestroy must call
 * super, as the CallSuper annotation requires.
 */
package net.cyneza.common.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyneza.common.contract.IBase;
import net.cyneza.common.model.Checkable;

public abstract class BasePresenter<V extends IBase.View>
        implements IBase.Presenter<V> {

    @CallSuper
    @Override
    public void onDestroy() {
        /* 每个实现的 Presenter 应该处理一些 View 引用的和自身逻辑的清理工作 */
    }

    /**
     * 保证给定的集合中所有元素都是有效的
     */
    public static boolean isValid(@NonNull Collection<? extends Checkable> col) {
        // The loop stops at the first null or invalid item; an empty collection counts as valid.
        boolean valid = true;
        for (Checkable item : col) {
            if (item == null || !item.isValid()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * 清理掉集合中无效的数据
     */
    public static <T extends Checkable> List<T> cleanInvalid(List<T> list) {
        List<T> valid;
        // A null or empty input gives a new empty list, so the result is never null.
        if (list == null || list.isEmpty()) {
            // 清理后还是空表示没有数据传进来
            valid = new ArrayList<>();
        } else {
            int size = list.size();
            valid = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                T item = list.get(i);
                // Kept items stay in their input order and the input list is left unchanged.
                if (item.isValid()) {
                    valid.add(item);
                }
            }
        }
        return valid;
    }
}
