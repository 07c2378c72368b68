/*
 * Dialog that adds a vehicle group, adds a subgroup or renames a group, depending on what the
 * fluent setters provided before onInitView runs. A non-empty parentId means a subgroup under
 * mGroupNode. A node with an id and no parentId means an edit, and anything else is a top-level
 * add. Confirm checks the name, sends an add or update request and records whether the group tree
 * should be rebuilt. On success the caller's listener is called with a null view.
 */
package com.solriria.personal.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solriria.personal.R;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.VehicleMapGroupReq;
import com.work.api.open.model.client.OpenGroupNode;
import com.work.util.ToastUtil;

public class MapGroupAddOrUpdateDialog extends BaseDialog implements View.OnClickListener, OnResultDataListener {

    private String parentId;
    private OpenGroupNode mGroupNode;
    private EditText mName;
    private View.OnClickListener onConfirmClickListener;
    /**
     * True after an add request and false after an update; the caller reads it through isResetTree
     * once the confirm listener fires.
     */
    private boolean isResetTree;

    @Override
    public void onInitView() {
        super.onInitView();
        mName = findViewById(R.id.name);
        TextView titleView = findViewById(R.id.title);
        // For a subgroup add, mGroupNode must also be set, because its name fills the parent
        // label.
        if (!TextUtils.isEmpty(this.parentId)) {
            titleView.setText(R.string.label_map_group_add);
            TextView parentText = findViewById(R.id.parent);
            parentText.setVisibility(View.VISIBLE);
            parentText.setText(getString(R.string.label_map_group_top_name, mGroupNode.getName()));
        } else if (null != this.mGroupNode && !TextUtils.isEmpty(mGroupNode.getId())) {
            titleView.setText(R.string.label_map_group_editor);
            mName.setText(mGroupNode.getName());
        }
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
    }

    public MapGroupAddOrUpdateDialog setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public MapGroupAddOrUpdateDialog setGroupNode(OpenGroupNode groupNode) {
        this.mGroupNode = groupNode;
        return this;
    }

    public MapGroupAddOrUpdateDialog setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // The name is trimmed, so a name of only spaces counts as empty and the field's
                // hint is shown as the error.
                String name = mName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.error(getDialogContext(), mName.getHint().toString());
                    return;
                }
                VehicleMapGroupReq req = new VehicleMapGroupReq();
                // id and parentId are only copied when a node is set. Without one, the request
                // carries neither and becomes a top-level add. A subgroup add carries the node's
                // id as parentId only.
                if (null != mGroupNode) {
                    if (TextUtils.isEmpty(parentId)) {
                        req.setId(mGroupNode.getId());
                    }
                    req.setParentId(parentId);
                }
                req.setName(name);
                // Example: parentId "7" with a node set gives an add under "7"; no parentId and
                // node id "4" gives an update of group 4; no node at all gives a top-level add.
                if (TextUtils.isEmpty(req.getParentId())) {
                    if (TextUtils.isEmpty(req.getId())) {
                        isResetTree = true;
                        Solriria.getSession().vehicleGroupAdd(req, this);
                    } else {
                        isResetTree = false;
                        Solriria.getSession().vehicleGroupUpdate(req, this);
                    }
                } else {
                    isResetTree = true;
                    Solriria.getSession().vehicleGroupAdd(req, this);
                }
                break;
        }
    }

    public boolean isResetTree() {
        return isResetTree;
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        if (response.isSuccess()) {
            if (request instanceof VehicleMapGroupReq) {
                // Without a confirm listener, a success neither closes the dialog nor shows a
                // toast.
                if (null != onConfirmClickListener) {
                    dismiss();
                    // The toast is chosen from the sent request: no id means an add, which
                    // includes a subgroup add, and an id means an edit.
                    if (TextUtils.isEmpty(((VehicleMapGroupReq) request).getId())) {
                        ToastUtil.success(getDialogContext(), R.string.toast_add_group_map_success);
                    } else {
                        ToastUtil.success(getDialogContext(), R.string.toast_add_group_map_editor_success);
                    }
                    onConfirmClickListener.onClick(null);
                }
            }
        } else {
            ToastUtil.warning(getDialogContext(), response.getMessage());
        }
    }
}
