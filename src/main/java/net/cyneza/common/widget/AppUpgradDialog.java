package net.cyneza.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyneza.common.R;

/**
 * Offers an app upgrade: a heading, the release notes, and an upgrade and a refuse button. The
 * listener decides what a button does, dismissing included. With forceFlag 1 the upgrade is
 * forced: Back and outside taps cannot close it and the refuse button reads "exit".
 */
public class AppUpgradDialog extends Dialog {
    private OnDialogClickListener mListener;

    public AppUpgradDialog(Context context, String head, String content, int forceFlag) {
        super(context, R.style.dialog);
        boolean forced = forceFlag == 1;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_upgrade, null);
        setContentView(view);
        setCancelable(!forced);
        ((TextView) view.findViewById(R.id.dialog_app_upgrade_head)).setText(head);
        ((TextView) view.findViewById(R.id.dialog_app_upgrade_content)).setText(content);
        Button ok = (Button) view.findViewById(R.id.dialog_app_upgrade_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_app_upgrade_cancel);
        cancel.setText(forced ? R.string.widget_upgrade_exit : R.string.widget_upgrade_later);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(false);
            }
        });
    }

    public void setDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    private void click(boolean ok) {
        if (mListener != null) {
            mListener.OnDialogClick(this, ok);
        } else {
            dismiss();
        }
    }

    public interface OnDialogClickListener {
        void OnDialogClick(Dialog dlg, boolean bOK);
    }
}
