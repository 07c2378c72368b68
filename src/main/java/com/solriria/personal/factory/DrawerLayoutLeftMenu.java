/*
 * Builds and runs the map screen's left drawer menu: status tabs, a tree of vehicle groups and
 * vehicles, and group-management dialogs. Selecting a tab clears the map and the tree, then
 * requests grouped vehicle positions, either real or mock. Each response comes back to onResult,
 * which flattens the group data into a tree view and a flat vehicle list. The tree is built once;
 * later responses reuse the nodes kept in allNodes and refresh their values. Node clicks,
 * visibility toggles and loaded data go to the MapDrawerMenuDataListener, and group edits clear
 * the tree before the fragment refreshes.
 */
package com.solriria.personal.factory;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solriria.personal.R;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.dialog.ContactServiceDialog;
import com.solriria.personal.dialog.MapGroupAddOrUpdateDialog;
import com.solriria.personal.dialog.MapGroupBindDialog;
import com.solriria.personal.fragment.MapManagerFragment;
import com.solriria.personal.inter.MapDrawerMenuDataListener;
import com.solriria.personal.inter.OnGroupMenuItemClickListener;
import com.solriria.personal.view.treeview.AndroidTreeView;
import com.solriria.personal.view.treeview.holder.MapTreeGroupHolder;
import com.solriria.personal.view.treeview.holder.MapTreeVehicleHolder;
import com.solriria.personal.view.treeview.model.TreeNode;
import com.google.android.material.tabs.TabLayout;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetAllLngLatsGroupResp;
import com.work.api.open.model.GetAllLngLatsReq;
import com.work.api.open.model.GetMockAllLngLatsReq;
import com.work.api.open.model.GetMockAllLngLatsResp;
import com.work.api.open.model.VehicleMapGroupReq;
import com.work.api.open.model.client.OpenGroupNode;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the tab listener, the click listener for the add-group button, the group
 * menu and check listener for tree holders, and the callback for every network request it sends.
 */
public class DrawerLayoutLeftMenu implements OnResultDataListener, TabLayout.OnTabSelectedListener, View.OnClickListener, OnGroupMenuItemClickListener {
    /**
     * Besides showing the status tabs, its tag holds the latest group list from onResult, which
     * filterVehicleDoing reads back.
     */
    protected TabLayout mTabLayout;

    //Navigation Drawer
    private final DrawerLayout mDrawerLayout;
    private final LinearLayout mMenuContainer;
    private final MapManagerFragment mFragment;
    /**
     * Null means no tree has been built yet; createTreeViewVehicles builds one only in that state,
     * and getTreeNode reuses nodes only while it is non-null.
     */
    private AndroidTreeView mTreeView;
    /**
     * Flat list of leaf vehicles from the last response; the bind-vehicle dialog needs it to be
     * non-null.
     */
    private List<OpenVehicle> mVehicles;
    //map drawer menu data listener
    private MapDrawerMenuDataListener mMapDrawerMenuDataListener;
    /**
     * The tree's view inside the menu container; cleanTreeView removes it.
     */
    private View mTreeContentView;
    /**
     * IMEIs hidden by the most recent visibility toggle only, because onNodeChecked empties the
     * list before each toggle.
     */
    private List<String> mFilterVehicles;
    //已创建的全部树节点
    private final List<TreeNode> allNodes = new ArrayList<>();
    //检测最新车牌总数
    private String mTotal;

    //Mock任务
    private boolean isMockData;
    /**
     * Sent as the step of each mock request and advanced by one per mock response.
     */
    private int mMockStep = 0;

    /**
     * The drawer is locked closed, so it opens only through open(). The tab listener is registered
     * before the tabs are added, so the first tab selection reaches onTabSelected and starts the
     * first request.
     */
    public DrawerLayoutLeftMenu(MapManagerFragment fragment, DrawerLayout layout) {
        mFragment = fragment;
        mDrawerLayout = layout;
        //lock the drawer layout
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMenuContainer = mDrawerLayout.findViewById(R.id.drawer_menu_layout);
        mTabLayout = mDrawerLayout.findViewById(R.id.tab_layout);
        mDrawerLayout.findViewById(R.id.add_group_).setOnClickListener(this);
        //init tab layout
        mTabLayout.addOnTabSelectedListener(this);
        // Tab order matters: positions 0 to 3 map to the status codes in requestData and onResult.
        String[] array = layout.getResources().getStringArray(R.array.all_lnglat_tab);
        for (String item : array) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(item);
            mTabLayout.addTab(tab);
        }
    }

    /**
     * open drawer menu
     */
    public void open() {
        mDrawerLayout.openDrawer(mMenuContainer);
    }

    /**
     * close drawer menu
     */
    private void close() {
        mDrawerLayout.closeDrawer(mMenuContainer);
    }

    /**
     * Tab被选中回调
     *
     * @param tab TabLayout.Tab
     */
    @Override
    public void onTabSelected(@NonNull TabLayout.Tab tab) {
        //清除地图Marker
        if (null != mFragment) mFragment.clearMaps();
        cleanTreeView();
        requestData();
    }

    /**
     * 清除车辆数据
     */
    public void cleanTreeView() {
        // Only a built tree is torn down; setting mTreeView to null makes the next response build
        // a fresh tree instead of updating nodes.
        if (mTreeView != null) {
            if (null != mMenuContainer && null != mTreeContentView) {
                mMenuContainer.removeView(mTreeContentView);
            }
            mTreeView = null;
            mTreeContentView = null;
            allNodes.clear();
        }
        if (null != mFilterVehicles && mFilterVehicles.size() > 0) {
            mFilterVehicles.clear();
        }
        if (null != mFragment) {
            mFragment.clearMaps();
        }
    }

    /**
     * 获取全部分组车辆数据
     */
    public void requestData() {
        String status = "";
        // Position 0 or any unknown position sends an empty status, and positions 1, 2 and 3 send
        // "2", "3" and "4". For example, the third tab sends "3". onResult repeats this mapping,
        // so the two must stay in step.
        switch (mTabLayout.getSelectedTabPosition()) {
            case 0:
            default:
                status = "";
                break;
            case 1:
                status = "2";
                break;
            case 2:
                status = "3";
                break;
            case 3:
                status = "4";
                break;
        }
        // Mock mode returns early, so only one of the two requests is sent.
        if (isMockData) {
            GetMockAllLngLatsReq mockReq = new GetMockAllLngLatsReq();
            mockReq.setStatus(status);
            // The shared "default_maps" flag, true by default, picks "amap"; false picks "google".
            mockReq.setType(SharedUtils.getBoolean("default_maps", true) ? "amap" : "google");
            mockReq.setStep(mMockStep);
            Solriria.getSession().getMockAllLngLatsGroup(mockReq, this);
            return;
        }
        GetAllLngLatsReq req = new GetAllLngLatsReq();
        req.setStatus(status);
        req.setType(SharedUtils.getBoolean("default_maps", true) ? "amap" : "google");
        Solriria.getSession().getAllLngLatsGroup(req, this);
    }

    public void setMapDrawerMenuDataListener(MapDrawerMenuDataListener l) {
        mMapDrawerMenuDataListener = l;
    }

    /**
     * 生成车辆列表数据
     *
     * @param vehicles 车辆原始数据
     * @return 筛选后车辆列表
     */
    private List<OpenVehicle> createTreeViewVehicles(List<OpenVehicle> vehicles) {
        // Returns the IMEI-bearing vehicles in depth-first order. Exceptions are printed and
        // swallowed, so the caller gets whatever was collected before the failure.
        List<OpenVehicle> _vehicles = new ArrayList<>();
        try {
            List<TreeNode> nodeList = new ArrayList<>();
            // A null parent node makes top-level items go into nodeList.
            treeViewVehicleDataAppend(nodeList, vehicles, null, _vehicles, null, null);
            // The tree is assembled only on the first call after a clean; later calls only refresh
            // existing nodes through getTreeNode.
            if (null == mTreeView) {
                TreeNode root = TreeNode.root();
                root.addChildren(nodeList);
                mTreeView = new AndroidTreeView(mDrawerLayout.getContext(), root);
                mTreeView.setDefaultAnimation(false);
                mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyle);
                mTreeContentView = mTreeView.getView();
                mTreeContentView.setBackgroundColor(Color.WHITE);
                mMenuContainer.addView(mTreeContentView);
                mTreeView.expandAll();
                // Group values also pass the instanceof check, since groups are handled as
                // OpenVehicle; only a non-empty plate number notifies the listener and closes the
                // drawer.
                mTreeView.setDefaultNodeClickListener((node, value) -> {
                    if (value instanceof OpenVehicle) {
                        OpenVehicle item = (OpenVehicle) value;
                        if (!TextUtils.isEmpty(item.getPlateNo())) {

                            if (null != mMapDrawerMenuDataListener) {
                                mMapDrawerMenuDataListener.onClickVehicle(item);
                            }
                            close();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _vehicles;
    }


    /**
     * 生成LeftMenu车辆列表数据
     *
     * @param nodeList     存储树状数据
     * @param vehicles     原始数据列表
     * @param node         存储父级节点的引用
     * @param _vehicles    存储车辆单节点数据
     * @param parentName   父级名称
     * @param parentGroups 父级GroupId
     */
    private void treeViewVehicleDataAppend(List<TreeNode> nodeList, List<OpenVehicle> vehicles, TreeNode node,
                                           List<OpenVehicle> _vehicles, String parentName,
                                           String parentGroups) {
        // Walks the list depth-first. An item with a non-empty IMEI becomes a leaf vehicle, and a
        // group recurses into its subgroups and vehicles. Items that are neither are skipped.
        // Group A holding subgroup B (vehicle v2) and vehicle v1 yields _vehicles in the order v2,
        // v1.
        if (null == vehicles || vehicles.size() == 0) {
            return;
        }
        for (OpenVehicle vehicle : vehicles) {
            TreeNode n = null;
            String imei = vehicle.getImei();
            // Parent data is copied only when present, so top-level items keep their own values.
            if (!TextUtils.isEmpty(parentName)) {
                vehicle.setParentName(parentName);
            }
            if (!TextUtils.isEmpty(parentGroups)) {
                vehicle.setParentId(parentGroups);
            }
            if (!TextUtils.isEmpty(imei)) {
                n = getTreeNode(vehicle);
                if (null == n) {
                    n = new TreeNode(vehicle).setViewHolder(new MapTreeVehicleHolder(mDrawerLayout.getContext()).setOnGroupMenuItemClickListener(this));
                    // New nodes start selected, which the holders show as visible.
                    n.setSelected(true);
                    allNodes.add(n);
                }
                _vehicles.add(vehicle);
            } else if (vehicle instanceof OpenGroupNode) {
                n = getTreeNode(vehicle);
                if (null == n) {
                    n = new TreeNode(vehicle).setViewHolder(new MapTreeGroupHolder(mDrawerLayout.getContext()).setOnGroupMenuItemClickListener(this));
                    n.setSelected(true);
                    allNodes.add(n);
                }
                List<OpenVehicle> trackVehicles = new ArrayList<>();
                OpenGroupNode groupNode = (OpenGroupNode) vehicle;
                List<OpenGroupNode> childGroups = groupNode.getChildren();
                if (null != childGroups && childGroups.size() > 0) {
                    // Subgroups go before the group's own vehicles, so they are listed first.
                    trackVehicles.addAll(childGroups);
                }
                List<OpenVehicle> groupVehicles = groupNode.getLngLat();
                if (null != groupVehicles && groupVehicles.size() > 0) {
                    trackVehicles.addAll(groupVehicles);
                }
                if (trackVehicles.size() > 0) {
                    // Children get this group's name and id as their parent name and parent id.
                    treeViewVehicleDataAppend(nodeList, trackVehicles, n,
                            _vehicles, groupNode.getName(), vehicle.getId());
                }
            }
            // Nodes are linked only while no tree exists; once it is built, nothing is attached
            // here.
            if (null != n && null == mTreeView) {
                if (null != node) {
                    node.addChild(n);
                } else {
                    nodeList.add(n);
                }
            }
        }
    }

    /***
     * 获取树状节点
     *
     * @param vehicle  OpenVehicle
     * @return TreeNode
     */
    private TreeNode getTreeNode(OpenVehicle vehicle) {
        // Before the first build this returns null, so the first build always creates new nodes.
        // Afterwards it scans allNodes linearly; a match takes the new value and redraws its
        // holder.
        TreeNode node = null;
        if (null != mTreeView && allNodes.size() > 0) {
            TreeNode trackNode = null;
            for (TreeNode n : allNodes) {
                trackNode = n;
                Object value = trackNode.getValue();
                // Groups are checked first because a group is also an OpenVehicle; otherwise
                // groups would be compared by IMEI.
                if (value instanceof OpenGroupNode) {
                    if (((OpenGroupNode) value).getId().equals(vehicle.getId())) {
                        node = trackNode;
                        node.setValue(vehicle);
                        break;
                    }
                } else if (value instanceof OpenVehicle) {
                    if (((OpenVehicle) value).getImei().equals(vehicle.getImei())) {
                        node = trackNode;
                        node.setValue(vehicle);
                        break;
                    }
                }
            }
        }
        if (null != node) {
            TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
            holder.updateView();
        }
        return node;
    }

    /**
     * Only the header add button is wired here; it opens the dialog for a new top-level group.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_group_) {
            showMapGroupEditorDialog(null, null);
        }
    }

    /**
     * Only the first element of the tagged list is used, as the root whose subgroups and vehicles
     * are flattened into the tree.
     */
    private List<OpenVehicle> filterVehicleDoing() {
        List<OpenGroupNode> data = (List<OpenGroupNode>) mTabLayout.getTag();
        if (null == data) {
            return new ArrayList<>();
        }
        List<OpenVehicle> vehicles = new ArrayList<>();
        if (data.size() > 0) {
            OpenGroupNode node = data.get(0);
            try {
                // On the first tab, a change in the root total discards the tree so it is rebuilt.
                // For example, a previous "12" and a new "13" triggers a clean. The first
                // response, with mTotal still empty, only records the total, and any exception
                // here is ignored.
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    String total = node.getTotal();
                    if (!TextUtils.isEmpty(mTotal) && !total.equals(mTotal)) {
                        cleanTreeView();
                        if (null != mFragment) mFragment.clearMaps();
                    }
                    mTotal = total;
                }
            } catch (Exception ignored) {
            }
            if (node.getChildren() != null && node.getChildren().size() > 0) {
                vehicles.addAll(node.getChildren());
            }
            if (node.getLngLat() != null && node.getLngLat().size() > 0) {
                vehicles.addAll(node.getLngLat());
            }
        }
        return createTreeViewVehicles(vehicles);
    }

    @Override
    public void onTabReselected(@NonNull TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(@NonNull TabLayout.Tab tab) {
    }


    /**
     * In mock mode every menu action is replaced by a notice with a contact-service button.
     */
    @Override
    public void onGroupMenuItemClick(final OpenGroupNode groupNode, MenuItem item) {
        if (isMockData) {
            String content = mFragment.getString(R.string.text_map_gps_mock) + "\n"
                    + mFragment.getString(R.string.text_map_gps_contacts);
            ConfirmDialog dialog = new ConfirmDialog()
                    .setContent(content)
                    .setCancelTextResId(R.string.text_contact_service)
                    .setOnCancelListener(v -> ContactServiceDialog.open(mFragment.mActivity));
            dialog.show(mFragment.getChildFragmentManager(), "mock_data_tips");
            return;
        }
        switch (item.getItemId()) {
            case R.id.editor:
                showMapGroupEditorDialog(groupNode, null);
                break;
            // The remove request is sent only after confirmation, and its success is handled by
            // the VehicleMapGroupReq branch of onResult.
            case R.id.delete:
                ConfirmDialog dialog = new ConfirmDialog()
                        .setContent(mFragment.getString(R.string.text_delete_group_dialog, groupNode.getName()))
                        .setOnConfirmListener(view -> {
                            VehicleMapGroupReq req = new VehicleMapGroupReq();
                            req.setIds(groupNode.getId());
                            Solriria.getSession().vehicleGroupRemove(req, this);
                        });
                dialog.show(mFragment.getChildFragmentManager(), "delete_group");
                break;
            case R.id.add_group:
                // Passing the group's own id as the parent creates a subgroup; editor passes null
                // to edit the group itself.
                showMapGroupEditorDialog(groupNode, groupNode.getId());
                break;
            case R.id.vehicle:
                // Binding needs the vehicle list from a prior response; before one arrives, the
                // item does nothing.
                if (null != mVehicles) {
                    MapGroupBindDialog mapGroupBindDialog = new MapGroupBindDialog();
                    mapGroupBindDialog.setVehicles(mVehicles);
                    mapGroupBindDialog.setGroupNode(groupNode);
                    mapGroupBindDialog.setConfirmOnClickListener(v -> {
                        cleanTreeView();
                        mFragment.refresh();
                    });
                    mapGroupBindDialog.show(mFragment.getChildFragmentManager(), "bind_vehicle_group");
                }
                break;
        }
    }


    /**
     * A group toggle applies to all its descendants, and a vehicle toggle applies to that vehicle
     * alone. The finish callback fires once, after every per-vehicle callback.
     */
    @Override
    public void onNodeChecked(TreeNode node, OpenVehicle vehicle, boolean isVisible) {
        if (mFilterVehicles == null) {
            mFilterVehicles = new ArrayList<>();
        } else {
            mFilterVehicles.clear();
        }
        if (vehicle instanceof OpenGroupNode) {
            vehicleToggleVisible(node.getChildren(), isVisible);
        } else {
            if (!isVisible) {
                mFilterVehicles.add(vehicle.getImei());
            }
            if (null != mMapDrawerMenuDataListener) {
                mMapDrawerMenuDataListener.onCarMarkerVisible(vehicle, isVisible);
            }
        }
        if (null != mMapDrawerMenuDataListener) {
            mMapDrawerMenuDataListener.onCarMarkerChangeFinish();
        }
    }

    /**
     * Updates selection and redraws each node, subgroups included, then recurses into subgroups.
     * It casts every node value to OpenVehicle and adds the IMEIs of hidden vehicles to
     * mFilterVehicles.
     */
    private void vehicleToggleVisible(List<TreeNode> list, boolean isChecked) {
        if (null == list || list.size() == 0) {
            return;
        }
        OpenVehicle vehicle;
        for (TreeNode node : list) {
            node.setSelected(isChecked);
            TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
            holder.updateView();
            vehicle = (OpenVehicle) node.getValue();
            if (vehicle instanceof OpenGroupNode) {
                List<TreeNode> children = node.getChildren();
                if (null != children && children.size() > 0) {
                    vehicleToggleVisible(children, isChecked);
                }
            } else {
                if (!isChecked) {
                    mFilterVehicles.add(vehicle.getImei());
                }
                if (null != mMapDrawerMenuDataListener) {
                    mMapDrawerMenuDataListener.onCarMarkerVisible(vehicle, isChecked);
                }
            }
        }
    }

    /**
     * Returns the live list, which stays null until the first toggle.
     */
    public List<String> getFilterVehicles() {
        return mFilterVehicles;
    }

    /**
     * A null group with a null parent adds a top-level group, and a non-null parent adds a
     * subgroup. The tree is cleared only when the dialog asks for it, but the fragment refreshes
     * either way.
     */
    private void showMapGroupEditorDialog(OpenGroupNode groupNode, String parentId) {
        MapGroupAddOrUpdateDialog mapGroupAddOrUpdateDialog = new MapGroupAddOrUpdateDialog();
        mapGroupAddOrUpdateDialog.setGroupNode(groupNode);
        mapGroupAddOrUpdateDialog.setParentId(parentId);
        mapGroupAddOrUpdateDialog.setOnConfirmClickListener(v -> {
            if (mapGroupAddOrUpdateDialog.isResetTree()) {
                cleanTreeView();
            }
            mFragment.refresh();
        });
        mapGroupAddOrUpdateDialog.show(mFragment.getChildFragmentManager(), "add_update_group");
    }

    public boolean isMockData() {
        return isMockData;
    }

    /**
     * Only changes the next request and menu behaviour; it sends nothing itself.
     */
    public void setMockData(boolean mockData) {
        isMockData = mockData;
    }
    /**
     * 监听数据回调
     *
     * @param pam  参数集
     * @param resp 返回值集合
     * @throws Exception Exception
     */
    @Override
    public void onResult(RequestWork pam, ResponseWork resp) throws Exception {
        // Dispatches on the response type: real location data, mock location data, or any other
        // success such as a group removal.
        if (resp.isSuccess()) {
            if (resp instanceof GetAllLngLatsGroupResp) {
                GetAllLngLatsReq req = (GetAllLngLatsReq) pam;
                String status = "";
                switch (mTabLayout.getSelectedTabPosition()) {
                    case 0:
                    default:
                        status = "";
                        break;
                    case 1:
                        status = "2";
                        break;
                    case 2:
                        status = "3";
                        break;
                    case 3:
                        status = "4";
                        break;
                }
                // The current tab's status is compared with the request's own status, so a reply
                // for a tab the user has left gives an empty list. For example, a reply sent from
                // tab 1 ("2") after switching to tab 2 ("3") leaves the tag and tree untouched.
                if (status.equals(req.getStatus())) {
                    List<OpenGroupNode> data = ((GetAllLngLatsGroupResp) resp).getData();
                    mTabLayout.setTag(data);
                    mVehicles = filterVehicleDoing();
                } else {
                    mVehicles = new ArrayList<>();
                }
                if (null != mMapDrawerMenuDataListener) {
                    mMapDrawerMenuDataListener.onVehiclesData(mVehicles, pam, resp);
                }
            } else if (resp instanceof GetMockAllLngLatsResp) {
                List<OpenVehicle> vehicles = new ArrayList<>(((GetMockAllLngLatsResp) resp).getData().getLngLats());
                // When the step reaches Integer.MAX_VALUE, the map is cleared and the step
                // restarts at 0. Mock replies skip the tab status check.
                mMockStep = mMockStep + 1;
                if (mMockStep == Integer.MAX_VALUE) {
                    mFragment.clearMaps();
                    mMockStep = 0;
                }
                mVehicles = createTreeViewVehicles(vehicles);
                if (null != mMapDrawerMenuDataListener) {
                    mMapDrawerMenuDataListener.onVehiclesData(mVehicles, pam, resp);
                }
            } else {
                // Successful group requests rebuild the tree from scratch by clearing it and
                // asking the fragment to refresh.
                if (pam instanceof VehicleMapGroupReq) {
                    cleanTreeView();
                    mFragment.refresh();
                }
            }
        } else {
            // Failures of other requests only show their message. A failed location request still
            // passes the previous vehicle list and the response to the listener.
            if (!(resp instanceof GetAllLngLatsGroupResp)) {
                ToastUtil.warning(mDrawerLayout.getContext(), resp.getMessage());
                return;
            }
            if (null != mMapDrawerMenuDataListener) {
                mMapDrawerMenuDataListener.onVehiclesData(mVehicles, pam, resp);
            }
        }
    }

}
