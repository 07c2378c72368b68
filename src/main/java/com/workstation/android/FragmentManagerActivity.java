/*
 * Subclasses shape a screen by overriding hooks rather than calling setContentView; the hooks
 * cover the content, title-bar visibility, the right-hand title view, the status colour and the
 * pull modes. The activity is itself the network result listener and the refresh listener, so
 * pulls on a list from createRefreshRecyclerView come back here. The base onResult then ends both
 * the spinner and the refresh. The progress dialog, the prompt dialog and the pending permission
 * callback each live in one field, so only one of each is tracked at a time. onDestroy closes both
 * dialogs.
 */
package com.workstation.android;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.PullToRefreshBase;
import com.solriria.personal.R;
import com.workstation.fragment.ManagerFragment;
import com.workstation.model.DialogModel;
import com.workstation.permission.PermissionsResultAction;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;
import com.workstation.view.PromptDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Base activity. onCreate builds the content (onCustomContentView, onCustomContentId or the
 * layout named after the class), adds the title bar, calls setStatusBar, then onInitView and
 * onInitValue. It also offers the refreshable list, the progress dialog, permission requests,
 * prompt and picker dialogs. The default onResult closes the progress dialog and ends a running
 * refresh.
 */
public abstract class FragmentManagerActivity extends AppCompatActivity
        implements OnResultDataListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Log tag used when the init hooks in onCreate throw.
     */
    private static final String TAG = "FragmentManagerActivity";
    /**
     * Request code that links onRequestPermissionsResult to onPermissionChecker; results with any
     * other code are left to super.
     */
    private static final int PERMISSION_REQUEST = 0x3F1;

    /**
     * Vertical root holding the optional title bar at index 0 and the content below it.
     */
    private LinearLayout mRootLayout;
    /**
     * Stays null when isShowTitleBar returns false, and setTitleName then does nothing.
     */
    private TextView mTitleName;
    /**
     * Set only by createRefreshRecyclerView, and every list helper checks it for null, so they do
     * nothing on screens without a list. A second call replaces it, and the helpers then act on
     * the newest list.
     */
    private PullToRefreshBase mPullToRefresh;
    /**
     * Created on the first showProgressLoading call and reused after that.
     */
    private Dialog mProgress;
    /**
     * The prompt last opened by showDialog; dismissDialog clears it.
     */
    private PromptDialog mDialog;
    /**
     * Callback for the permission request in flight. A new request before the answer replaces it,
     * so only the latest callback hears the result.
     */
    private PermissionsResultAction mPermissionAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new LinearLayout(this);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the content take whatever height the title bar leaves.
        mRootLayout.addView(createContentView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (isShowTitleBar()) {
            addTitleBar();
        }
        setContentView(mRootLayout);
        setStatusBar();
        // An exception from either hook is logged and swallowed, so the screen still appears but
        // may be only partly set up. onInitValue is skipped when onInitView throws.
        try {
            onInitView();
            onInitValue();
        } catch (Exception e) {
            Log.e(TAG, getClass().getSimpleName() + " init failed", e);
        }
    }

    /**
     * Content precedence is onCustomContentView, then onCustomContentId, then ContentLayout.find.
     * For example, a LoginActivity that overrides neither hook inflates activity_login.
     */
    private View createContentView() {
        View view = onCustomContentView();
        if (view != null) return view;
        int layoutId = onCustomContentId();
        if (layoutId == 0) layoutId = ContentLayout.find(this, getClass());
        // mRootLayout is passed only so the layout's root attributes are read, and onCreate adds
        // the view itself with weighted params. With no override and no matching layout, layoutId
        // is 0 here and inflate throws Resources.NotFoundException, which fails onCreate.
        return LayoutInflater.from(this).inflate(layoutId, mRootLayout, false);
    }

    private void addTitleBar() {
        View bar = LayoutInflater.from(this).inflate(R.layout.workstation_title_bar, mRootLayout, false);
        MaterialMenuView back = bar.findViewById(R.id.workstation_title_back);
        back.setState(MaterialMenuDrawable.IconState.ARROW);
        back.setOnClickListener(v -> onBackPressed());
        mTitleName = bar.findViewById(R.id.workstation_title_name);
        // getTitle supplies the activity's title at creation; setTitleName replaces it later.
        mTitleName.setText(getTitle());
        TextView rightText = bar.findViewById(R.id.workstation_title_right_text);
        View right = onCustomTitleRight(rightText);
        if (right != null) {
            // The bar's own right TextView already sits in the layout, so only a different view is
            // added to the right-hand container.
            if (right != rightText) {
                ViewGroup container = bar.findViewById(R.id.workstation_title_right);
                container.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Either kind of right view is made visible, and its clicks go to
            // onRightClickListener.
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this::onRightClickListener);
        }
        // Index 0 places the bar above the content that onCreate added first.
        mRootLayout.addView(bar, 0);
    }

    /**
     * Runs once from onCreate before onInitValue; both hooks may throw, and onCreate catches it.
     */
    public void onInitView() throws Exception {
    }

    public void onInitValue() throws Exception {
    }

    /**
     * Content view of the screen; null uses onCustomContentId.
     */
    public View onCustomContentView() {
        return null;
    }

    /**
     * Layout of the screen; 0 uses the layout named after the class.
     */
    @LayoutRes
    public int onCustomContentId() {
        return 0;
    }

    /**
     * Declared for BaseActivity, which overrides it with null: no screen has a root fragment.
     */
    protected ManagerFragment getRootFragment() {
        return null;
    }

    public boolean isShowTitleBar() {
        return true;
    }

    /**
     * The view shown at the right of the title bar: the given TextView once filled, another view,
     * or null for none.
     */
    public View onCustomTitleRight(TextView rightView) {
        return null;
    }

    public void onRightClickListener(View view) {
    }

    public void setTitleName(@StringRes int resId) {
        setTitleName(getString(resId));
    }

    public void setTitleName(String title) {
        if (mTitleName != null) mTitleName.setText(title);
    }

    /**
     * Colours the status bar with getInsetsStatusColor, with dark icons on a light colour.
     */
    public void setStatusBar() {
        // getInsetsStatusColor gives a colour resource id, which is resolved here to a colour int.
        int color = ContextCompat.getColor(this, getInsetsStatusColor());
        getWindow().setStatusBarColor(color);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so earlier versions keep the
        // default light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // The current flags are read and only the light-status-bar bit is changed, so other
            // system UI flags stay as they are.
            int flags = decor.getSystemUiVisibility();
            // Luminance above 0.5 counts as light. The default white gives 1.0 and gets dark
            // icons, while black gives 0.0 and keeps light icons.
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    @ColorRes
    public int getInsetsStatusColor() {
        return R.color.white;
    }

    public void setBackgroundColorResId(@ColorRes int colorId) {
        // Needs onCreate to have run, because mRootLayout is created there.
        mRootLayout.setBackgroundColor(ContextCompat.getColor(this, colorId));
    }

    // ---- refreshable list

    /**
     * A new refreshable list (RecyclerView with a vertical LinearLayoutManager inside a
     * FrameLayout) wired to onPullDownToRefresh / onPullUpToRefresh.
     */
    public View createRefreshRecyclerView() {
        // The activity passes itself as the refresh listener, and the pull modes are read from
        // isPullDownLoad and isPullUpLoad once, at this call. The returned view is not attached
        // anywhere, so the caller must add it to a layout.
        mPullToRefresh = new PullToRefreshBase(this, this, isPullDownLoad(), isPullUpLoad());
        return mPullToRefresh;
    }

    public PullToRefreshBase getPullToRefreshBase() {
        return mPullToRefresh;
    }

    public RecyclerView getRecyclerView() {
        // Null until createRefreshRecyclerView has run.
        return mPullToRefresh == null ? null : mPullToRefresh.getRefreshableView();
    }

    /**
     * Defaults are pull-down refresh on and pull-up loading off; override before
     * createRefreshRecyclerView to change them.
     */
    public boolean isPullDownLoad() {
        return true;
    }

    public boolean isPullUpLoad() {
        return false;
    }

    public void setMore(boolean more) {
        if (mPullToRefresh != null) mPullToRefresh.setMore(more);
    }

    public void doPullRefreshing() {
        if (mPullToRefresh != null) mPullToRefresh.setRefreshing();
    }

    /**
     * Empty refresh hooks. A subclass starts its load here, and the refresh ends through
     * onPullComplete, which the base onResult calls.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    public void onPullComplete() {
        if (mPullToRefresh != null) mPullToRefresh.onRefreshComplete();
    }

    /**
     * Shows the layout while the list is empty; tapping it calls onEmptyReloadListener.
     */
    public void setEmptyView(@LayoutRes int layoutId) {
        if (mPullToRefresh != null) mPullToRefresh.setEmptyView(layoutId, v -> onEmptyReloadListener());
    }

    public void onEmptyReloadListener() {
        // With pull-down disabled, a tap on the empty view does nothing unless this is overridden.
        if (isPullDownLoad()) doPullRefreshing();
    }

    // ---- results

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        // A subclass that overrides onResult should call super, or else close the progress dialog
        // and end the refresh itself.
        dismissProgress();
        onPullComplete();
    }

    // ---- progress

    public void showProgressLoading() {
        // Default progress can be cancelled with Back but not by touching outside.
        showProgressLoading(true, false);
    }

    public void showProgressLoading(boolean cancelable, boolean canceledOnTouchOutside) {
        // Showing a dialog for a finishing activity can fail with a bad window token, so the call
        // is dropped.
        if (isFinishing()) return;
        // The dialog is built once. Later calls only update its cancel settings and show it when
        // hidden, so repeated calls never stack spinners.
        if (mProgress == null) {
            mProgress = new Dialog(this, R.style.workstation_ProgressDialog);
            mProgress.setContentView(R.layout.workstation_progress);
        }
        mProgress.setCancelable(cancelable);
        mProgress.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (!mProgress.isShowing()) mProgress.show();
    }

    /**
     * The one caller passes no message (null, 0), so the dialog shows none.
     */
    public void showProgressLoading(boolean cancelable, String message, @StringRes int messageId,
                                    boolean canceledOnTouchOutside) {
        showProgressLoading(cancelable, canceledOnTouchOutside);
    }

    public void dismissProgress() {
        // Does nothing when no progress dialog was ever created or it is already hidden.
        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
    }

    // ---- permissions

    public boolean hasPermission(String[] permissions) {
        // An empty array has nothing to check and counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the permissions that are missing; action (may be null) hears the outcome.
     */
    public void onPermissionChecker(String[] permissions, PermissionsResultAction action) {
        // When everything is already granted, the callback runs at once and no system dialog
        // appears.
        if (hasPermission(permissions)) {
            if (action != null) action.onGranted();
            return;
        }
        mPermissionAction = action;
        // The whole array is passed, so grantResults lines up index by index with permissions.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are ignored here after super has handled them.
        if (requestCode != PERMISSION_REQUEST) return;
        PermissionsResultAction action = mPermissionAction;
        // The field is cleared before calling back, so a new request started inside the callback
        // keeps its own action.
        mPermissionAction = null;
        if (action == null) return;
        if (grantResults.length == 0) {
            // The request was interrupted.
            action.onDenied(permissions.length > 0 ? permissions[0] : null);
            return;
        }
        // Reports only the first denied permission and stops. For example, with CAMERA granted and
        // ACCESS_FINE_LOCATION denied, onDenied receives the location permission and onGranted is
        // not called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                action.onDenied(permissions[i]);
                return;
            }
        }
        // Reached only when every result is granted.
        action.onGranted();
    }

    // ---- dialogs

    public void showPickerPopup(String[] items, AdapterView.OnItemClickListener listener) {
        showPickerPopup(Arrays.asList(items), listener);
    }

    public void showPickerPopup(List<String> items, AdapterView.OnItemClickListener listener) {
        DialogModel model = new DialogModel();
        model.setList(items);
        showPickerPopup(model, listener);
    }

    /**
     * A list dialog of model's items (and title); a tap closes it and reports the item's index.
     */
    public void showPickerPopup(DialogModel model, AdapterView.OnItemClickListener listener) {
        // A finishing activity gets no dialog, and the listener is never called.
        if (isFinishing()) return;
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, model.getList()));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(listView);
        if (!TextUtils.isEmpty(model.getTitle())) builder.setTitle(model.getTitle());
        // The dialog is shown first so the click lambda below can capture it and close it.
        AlertDialog dialog = builder.show();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the listener runs, and the listener gets the position and
            // id that ListView supplies.
            dialog.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
    }

    /**
     * Shows a message dialog with a left and a right button; set their callbacks on the result.
     */
    public PromptDialog showDialog(DialogModel model, String left, String right) {
        // Any earlier prompt is closed first, so at most one is tracked and shown.
        dismissDialog();
        mDialog = new PromptDialog(this, model, left, right);
        // On a finishing activity the dialog is still built and returned but not shown, so callers
        // can set its callbacks without checking.
        if (!isFinishing()) mDialog.show();
        return mDialog;
    }

    /**
     * The content of the dialog now showing, or null.
     */
    public String getDialogContent() {
        return mDialog != null && mDialog.isShowing() ? mDialog.getModel().getContent() : null;
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so that getDialogContent and the next dismissDialog find no dialog.
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs close before super.onDestroy so their windows do not outlive the activity.
        dismissProgress();
        dismissDialog();
        super.onDestroy();
    }
}
