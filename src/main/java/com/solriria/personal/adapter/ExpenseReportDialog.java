/*
 * A dialog that shows a list of MenuParam choices under a title and reports the one tapped. The
 * caller supplies the menu, title and callback through the setters before the dialog initialises.
 * onInitView finds the views and makes the close icon dismiss the dialog. onInitValue then builds
 * the ExpenseDialogAdapter from mMenu, or refills the existing one. A tap marks that row as
 * selected, redraws the list and passes the item to the callback. value and menuParam read the
 * current selection back.
 */
package com.solriria.personal.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.dialog.BaseDialog;
import com.solriria.personal.dialog.ExpenseDialogAdapter;
import com.solriria.personal.inter.OnMenuParamCallbackListener;
import com.solriria.personal.model.MenuParam;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

import java.util.List;

public class ExpenseReportDialog extends BaseDialog implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ExpenseDialogAdapter mAdapter;
    private TextView mSelectTitle;

    private List<MenuParam> mMenu;
    /**
     * This default title is kept unless setTitle is called before onInitValue runs.
     */
    private int mTitleResId = R.string.label_select_report;

    private OnMenuParamCallbackListener mMenuParamCallback;

    @Override
    public int onCustomContentId() {
        return R.layout.dialog_expense_dialog;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mRecyclerView = findViewById(R.id.recycler_view);
        mSelectTitle = findViewById(R.id.select_title);
        MaterialMenuView materialMenuView = findViewById(R.id.close);
        materialMenuView.setState(MaterialMenuDrawable.IconState.X);
        materialMenuView.setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        mSelectTitle.setText(mTitleResId);
        // The adapter is created on the first show only; later shows swap its data in place.
        if (mAdapter == null) {
            mAdapter = new ExpenseDialogAdapter(mMenu);
        } else {
            mAdapter.setNewData(mMenu);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getDialogContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        mAdapter.setSelected(position);
        // Redraws every row so the change of selection shows, not just the tapped row.
        mAdapter.notifyDataSetChanged();
        if (mMenuParamCallback != null) {
            mMenuParamCallback.onMenuClick(mAdapter.getItem(position));
        }
    }

    public String value() {
        MenuParam item;
        if (mAdapter != null) {
            // Before onInitValue has built the adapter, the first menu entry is returned as the
            // default choice.
            item = mAdapter.getItem(mAdapter.getSelected());
        } else {
            item = mMenu.get(0);
        }
        return item == null ? null : item.getValue();
    }

    public MenuParam menuParam() {
        MenuParam item;
        if (mAdapter != null) {
            item = mAdapter.getItem(mAdapter.getSelected());
        } else {
            item = mMenu.get(0);
        }
        return item;
    }

    public ExpenseReportDialog setMenu(List<MenuParam> menu) {
        this.mMenu = menu;
        return this;
    }

    /**
     * The selection goes back to the first row and the new list shows at once if the adapter
     * exists. mMenu is updated either way, so a later onInitValue uses the new list.
     */
    public void resetData(List<MenuParam> menu) {
        if (this.mAdapter != null) {
            mAdapter.setSelected(0);
            mAdapter.setNewData(menu);
        }
        setMenu(menu);
    }

    public ExpenseReportDialog setTitle(int titleResId) {
        this.mTitleResId = titleResId;
        return this;
    }

    public void setMenuParamCallback(OnMenuParamCallbackListener menuParamCallback) {
        this.mMenuParamCallback = menuParamCallback;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
