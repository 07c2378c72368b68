/*
 * Shows a two-button dialog: call closes it and opens the phone dialer with the service number
 * from string resources, while cancel only closes it.
 */
package com.solriria.personal.dialog;

import android.view.View;

import com.solriria.personal.R;
import com.work.util.PhoneUtils;

public class MapGpsContactsDialog extends BaseDialog implements View.OnClickListener {
    @Override
    public void onInitView() {
        super.onInitView();
        this.findViewById(R.id.cancel).setOnClickListener(this);
        this.findViewById(R.id.call).setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        this.setFlagNotFocusable();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call) {
            // The dialog is dismissed before the dialer opens.
            this.dismiss();
            PhoneUtils.dial(this.getDialogContext(), this.getDialogContext().getResources().getString(R.string.solriria_contact_service));
        } else if (id == R.id.cancel) {
            this.dismiss();
        }
    }

    @Override
    public float onDimAmount() {
        // A dim amount of zero asks for no darkening behind the dialog.
        return 0;
    }
}
