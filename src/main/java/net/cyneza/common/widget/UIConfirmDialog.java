/*
 * Inflates dialog_confirm, fills in the message and both button labels, and sends either button
 * through answer.
 */
package net.cyneza.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyneza.common.R;

/**
 * Shows one message with OK and Cancel; either button dismisses the dialog and then reports
 * which one was pressed. Back just dismisses it.
 */
public class UIConfirmDialog extends Dialog {
    /**
     * May be null; then the buttons only dismiss the dialog.
     */
    private final MyConfirmDialogCallbackListener mCallback;

    /**
     * The buttons default to the widget_confirm_ok / widget_confirm_cancel strings.
     */
    public UIConfirmDialog(Context context, String message, MyConfirmDialogCallbackListener callback) {
        // Uses the default labels and passes everything else to the full constructor.
        this(context, message, context.getString(R.string.widget_confirm_ok),
                context.getString(R.string.widget_confirm_cancel), callback);
    }

    public UIConfirmDialog(Context context, String message, String okText, String cancelText,
                           MyConfirmDialogCallbackListener callback) {
        super(context, R.style.dialog);
        mCallback = callback;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_confirm_text)).setText(message);
        Button ok = (Button) view.findViewById(R.id.dialog_confirm_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_confirm_cancel);
        ok.setText(okText);
        cancel.setText(cancelText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean ok) {
        // Dismisses before calling back, so the callback already sees the dialog closed. Back
        // dismisses without reaching this method, so no callback runs.
        dismiss();
        if (mCallback != null) {
            mCallback.OnConfirmDialogCallback(this, ok);
        }
    }

    /**
     * Receives the dialog itself and true for OK, false for Cancel.
     */
    public interface MyConfirmDialogCallbackListener {
        void OnConfirmDialogCallback(UIConfirmDialog dialog, boolean ok);
    }
}
