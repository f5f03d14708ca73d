/*
 * Shows a single message with one button in a dialog styled by the library's dialog theme,
 * building its content once at construction from an inflated layout. Both pressing the button and
 * pressing the back key dismiss the dialog and then, only if a callback was supplied, call it, so
 * callers get one notification when the dialog closes either way.
 */
package net.cyneza.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyneza.common.R;

public class UIInfoDialog extends Dialog {

    private Button ok;
    private TextView text;
    private Context mContext;
    private UIInfoDialogCallback mCallback;

    /**
     * The back key dismisses the dialog before invoking the callback and returns false. Other keys
     * fall through to the default Dialog handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            if (mCallback != null)
                mCallback.onUIInfoDialogCallback();
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    public UIInfoDialog(Context context, String info) {
        this(context, info, null);
    }

    /**
     * The button label defaults to the general OK string resource resolved from the given context.
     */
    public UIInfoDialog(Context context, String info, UIInfoDialogCallback callback) {
        super(context, R.style.dialog);
        mContext = context;
        mCallback = callback;
        setCustomDialog(info, mContext.getString(R.string.general_page_ok));
    }

    public UIInfoDialog(Context context, String info, String ok, UIInfoDialogCallback callback) {
        super(context, R.style.dialog);
        mContext = context;
        mCallback = callback;
        setCustomDialog(info, ok);
    }

    public interface UIInfoDialogCallback {
        void onUIInfoDialogCallback();
    }

    /**
     * Must run after the super constructor, because it inflates with the dialog's own themed
     * context and sets that view as content before looking up the text and button in it.
     */
    private void setCustomDialog(String info, String strOK) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_info_layout, null);
        setContentView(view);
        text = (TextView) view.findViewById(R.id.dialog_info_layout_text);
        ok = (Button) view.findViewById(R.id.dialog_info_layout_ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, matching the back-key order.
                UIInfoDialog.this.dismiss();
                if (mCallback != null)
                    mCallback.onUIInfoDialogCallback();
            }
        });

        text.setText(info);
        ok.setText(strOK);
    }
}
