package net.cyneza.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

import net.cyneza.common.R;

/**
 * Indeterminate "please wait" dialog shown while signing in or up.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setMessage(context.getString(R.string.widget_progress_waiting));
    }
}
