/*
 * Shows the user's messages in a tabbed list filtered by read state, and marks them read. Each tab
 * maps to a filter value that requestData sends, and every server reply comes back through
 * onResult, which tells list replies from read replies by their types. Tapping an unread message
 * (hasRead 1) sets it to 2, stores its row position, and sends a read request that carries the
 * message along; on success the detail screen opens and that row is redrawn, and on failure the
 * flag goes back to 1. The title-bar action confirms, marks everything read, then reloads the
 * current tab.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.MessageAdapter;
import com.solriria.personal.dialog.ConfirmDialog;
import com.google.android.material.tabs.TabLayout;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListMessageReq;
import com.work.api.open.model.ListMessageResp;
import com.work.api.open.model.ReadMessageReq;
import com.work.api.open.model.client.OpenMessage;
import com.work.util.ToastUtil;

public class MessageActivity extends TabRecyclerViewActivity<MessageAdapter> {

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // The first load uses 3, the same value onTabSelected sends for tab 0, so the initial list
        // matches the default tab.
        requestData(3);
        setMore(false);
    }

    @Override
    protected String[] tabs() {
        return getResources().getStringArray(R.array.message_tab);
    }

    @Override
    protected MessageAdapter newAdapter() {
        return new MessageAdapter(null);


    }

    private void requestData(int type) {
        // Old rows are cleared first so the previous tab's messages are not shown while the new
        // list loads.
        mAdapter.clear();
        showProgressLoading(false, false);
        ListMessageReq webReq = new ListMessageReq();
        webReq.setHasRead(type);
        // The reply arrives in onResult, where a ListMessageResp replaces the adapter data.
        Solriria.getSession().listMessage(webReq, this);
    }

    @Override
    public View onCustomTitleRight(TextView rightView) {
        rightView.setText(R.string.label_setting_read);
        return rightView;
    }

    @Override
    public void onRightClickListener(View view) {
        super.onRightClickListener(view);
        // The read-all request is sent only after the dialog is confirmed; setAll(true) is what
        // routes the reply to the reload branch in onResult.
        new ConfirmDialog().setContent(R.string.text_setting_read).
                setOnConfirmListener(v -> {
                    showProgressLoading(false, false);

                    ReadMessageReq webReq = new ReadMessageReq();
                    webReq.setAll(true);
                    Solriria.getSession().readMessages(webReq, this);
                }).show(getSupportFragmentManager(), "read_all");
    }

    @Override
    public void onEmptyReloadListener() {
        super.onEmptyReloadListener();

        // Maps the selected tab to a filter the same way onTabSelected does: position 1 gives 1, 2
        // gives 2, and any other position, including 0, gives 3.
        int type;
        if (mTabLayout.getSelectedTabPosition() == 1) {
            type = 1;
        } else {
            if (mTabLayout.getSelectedTabPosition() == 2) {
                type = 2;
            } else {
                type = 3;
            }
        }

        showProgressLoading(false, false);
        requestData(type);
    }

    @Override
    public void onResult(RequestWork reqData, ResponseWork resData) throws Exception {
        super.onResult(reqData, resData);
        setEmptyView(R.layout.empty_view);

        if (resData.isSuccess()) {
            if (resData instanceof ListMessageResp) {
                mAdapter.setNewData(((ListMessageResp) resData).getData());
            } else {
                if (reqData instanceof ReadMessageReq) {
                    // A read reply is either read-all or the single message sent from onItemClick.
                    boolean isAll = ((ReadMessageReq) reqData).getIsAll();

                    if (isAll) {
                        // Reloading the current tab shows the new read states, for example
                        // emptying the unread tab.
                        onEmptyReloadListener();
                        ToastUtil.success(this, R.string.toast_setting_read);
                    } else {
                        // Parameter 0 is the OpenMessage passed with the request in onItemClick;
                        // its hasRead is already 2 and its position is stored.
                        OpenMessage openMessage = (OpenMessage) resData.getPositionParams(0);
                        intentDetail(openMessage);

                        // Only the tapped row is redrawn, using the position saved before the
                        // request.
                        mAdapter.notifyItemChanged(openMessage.getPosition());
                    }
                }
            }
        } else {
            // A single message that could not be marked read is unread again.
            if (reqData instanceof ReadMessageReq && !((ReadMessageReq) reqData).getIsAll()) {
                ((OpenMessage) resData.getPositionParams(0)).setHasRead(1);
            }
            ToastUtil.warning(this, resData.getMessage());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A position without a case leaves the list as it is.
        switch (tab.getPosition()) {
            case 0:
                requestData(3);
                break;
            case 1:
                requestData(1);
                break;
            case 2:
                requestData(2);
                break;
        }
    }

    @Override
    public boolean isPullDownLoad() {
        return false;
    }

    @Override
    public void onBackPressed() {
        MainActivity.launcherNeedMainActivity(this);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OpenMessage openMessage = mAdapter.getItem(position);
        if (openMessage != null) {
            // Only unread messages (1) need a read request first; the detail screen then opens
            // from onResult. Read messages open at once.
            if (openMessage.getHasRead() == 1) {
                ReadMessageReq webReq = new ReadMessageReq();
                webReq.setIds(openMessage.getId());

                showProgressLoading(false, false);

                // The flag is set to read before the server answers; the failure branch in
                // onResult puts it back to 1.
                openMessage.setHasRead(2);
                openMessage.setPosition(position);
                Solriria.getSession().readMessages(webReq, this, openMessage);
            } else {
                intentDetail(openMessage);
            }
        }
    }

    private void intentDetail(OpenMessage m) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        // The extra key is the simple class name, the same key MessageDetailActivity reads back.
        intent.putExtra(MessageDetailActivity.class.getSimpleName(), m.getId());
        startActivity(intent);
    }
}
