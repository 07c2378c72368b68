/*
 * Fetches sales phone numbers from the server and shows them in a dialog with a close button and
 * an entry to a web AI chat. The static open method stamps a GetSalePhoneReq with the current time
 * from DateUtil.getHHmm and sends it through the session. When the reply is a successful
 * GetSalePhoneResp, it builds the dialog, hands over the number list with setPhone and shows it.
 * Any other reply shows a ConfirmDialog with the server message and no cancel button.
 */
package com.solriria.personal.dialog;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.adapter.ContactServiceAdapter;
import com.solriria.personal.utils.DateUtil;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetSalePhoneReq;
import com.work.api.open.model.GetSalePhoneResp;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

import java.util.List;

public class ContactServiceDialog extends BaseDialog implements View.OnClickListener {
    private List<String> mPhoneData;

    /**
     * Private, so instances are created only inside this class, by open.
     */
    private ContactServiceDialog() {

    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        RecyclerView mPhone= findViewById(R.id.phone);
        // The adapter takes the list stored by setPhone, so setPhone must run before the dialog
        // builds its view.
        ContactServiceAdapter mAdapter = new ContactServiceAdapter(mPhoneData);
        mPhone.setLayoutManager(new LinearLayoutManager(getDialogContext()));
        mPhone.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getDialogContext()).build());
        mPhone.setAdapter(mAdapter);

        MaterialMenuView menuView = findViewById(R.id.cancel);
        // Draws the cancel control as an X icon.
        menuView.setState(MaterialMenuDrawable.IconState.X);
        menuView.setOnClickListener(this);

        findViewById(R.id.ai_service).setOnClickListener(this);
    }

    public ContactServiceDialog setPhone(List<String> mPhoneData) {
        this.mPhoneData = mPhoneData;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the cancel and ai_service views register this listener; any other id falls through
        // and does nothing.
        if(view.getId() == R.id.cancel) {
            dismiss();
        } else if(view.getId() == R.id.ai_service){
            WebHighActivity.startWebView(getDialogContext(), "https://mh5.portal.example/#/module/chat-ai/chat-ai?title=false");
        }
    }

    public static void open(BaseActivity context) {
        GetSalePhoneReq req = new GetSalePhoneReq();
        req.setTime(DateUtil.getHHmm(System.currentTimeMillis()));
        Solriria.getSession().getSalePhone(req, (requestWork, responseWork) -> {
            // Checks both success and the concrete type before casting. A failed reply, or a
            // successful one of another type, goes to the error dialog.
            if (responseWork.isSuccess() && responseWork instanceof GetSalePhoneResp) {
                new ContactServiceDialog()
                        .setPhone(((GetSalePhoneResp) responseWork).getData())
                        .show(context.getSupportFragmentManager(), "contacts_phone");
            } else {
                new ConfirmDialog()
                        .setHiddenCancel(true)
                        .setContent(responseWork.getMessage())
                        .show(context.getSupportFragmentManager(), "contacts_stop");
            }
        });
    }
}
