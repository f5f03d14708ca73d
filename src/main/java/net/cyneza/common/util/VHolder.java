/*
 * Wraps one root view, from an activity's content frame, an inflated layout or a list item, and
 * serves its child views by id through getView, which looks each id up once and keeps the result
 * in a SparseArray for later calls; the setters and getters build on getView.
 */
package net.cyneza.common.util;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Looks up the views under a root view by id and caches them; the setters return the holder so
 * calls can be chained.
 */
public class VHolder {
    protected View mRootView;
    private final SparseArray<View> mViews = new SparseArray<>();

    protected VHolder(@NonNull View rootView) {
        mRootView = rootView;
    }

    /**
     * A holder over the activity's content view.
     */
    public static VHolder from(@NonNull Activity activity) {
        // android.R.id.content is the frame that holds the layout set with setContentView.
        return new VHolder(activity.findViewById(android.R.id.content));
    }

    /**
     * Inflates the layout into a new holder; the root view is not attached to the container.
     */
    public static VHolder from(@NonNull LayoutInflater inflater, @LayoutRes int layoutResId, ViewGroup container) {
        return new VHolder(inflater.inflate(layoutResId, container, false));
    }

    public View getRootView() {
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int id) {
        View view = mViews.get(id);
        // A null result is stored too, but SparseArray.get gives null for it as well, so an id
        // missing under the root is searched again on each call.
        if (view == null) {
            view = mRootView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // uses it, not here.
        return (V) view;
    }

    public VHolder setText(@IdRes int id, CharSequence text) {
        this.<TextView>getView(id).setText(text);
        return this;
    }

    public String getText(@IdRes int id) {
        return this.<TextView>getView(id).getText().toString();
    }

    public String getTrimmedText(@IdRes int id) {
        return getText(id).trim();
    }

    public void setError(@IdRes int id, CharSequence error) {
        TextView view = getView(id);
        view.setError(error);
        // Focus makes the TextView show the error popup at once.
        view.requestFocus();
    }

    public VHolder setEnabled(@IdRes int id, boolean enabled) {
        getView(id).setEnabled(enabled);
        return this;
    }

    public VHolder setVisibility(@IdRes int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public boolean isChecked(@IdRes int id) {
        // The view must implement Checkable, as CheckBox and other CompoundButtons do, or the cast
        // throws.
        return ((Checkable) getView(id)).isChecked();
    }

    /**
     * Sets the tag of the view itself.
     */
    public VHolder setTag(@IdRes int id, Object tag) {
        getView(id).setTag(tag);
        return this;
    }

    public VHolder setOnClickListener(View.OnClickListener listener, @IdRes int... ids) {
        // Sets the same listener on each id; with no ids nothing changes.
        for (int id : ids) {
            getView(id).setOnClickListener(listener);
        }
        return this;
    }

    public VHolder setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
