/*
 * Lets the user pick a map app and opens it with a URI-scheme VIEW intent, either searching for a
 * place name or navigating to latitude and longitude. Both canMaps overloads copy the place text
 * to the clipboard, build the picker from items(), and dispatch on the chosen label by comparing
 * it with the string resources. items() looks for installed apps by package name, then by app
 * label, and finally falls back to three fixed labels. If launching throws, a confirm dialog
 * offers to open AppListActivity.
 */
package com.solriria.personal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solriria.personal.R;
import com.solriria.personal.activity.AppListActivity;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.dialog.ConfirmDialog;
import com.work.util.AppUtils;
import com.work.util.StringUtils;
import com.workstation.model.DialogModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapsUtils {

    /**
     * Keyword-search variant: only the place string is passed to the chosen app.
     */
    static public void canMaps(final BaseActivity context, final String place) {
        final List<String> items = items(context);
        // The address is copied before the picker opens, so it reaches the clipboard even if the
        // user picks nothing.
        StringUtils.CopyString(context, place, R.string.toast_clip_address);
        // items() always returns at least one label because of its last fallback, so the picker is
        // always shown.
        if (!items.isEmpty()) {
            DialogModel dialogModel = new DialogModel();
            dialogModel.setTitle(context.getString(R.string.label_select_maps));
            dialogModel.setList(items);
            // position indexes the same list passed to setList, so the order shown is the
            // HashSet's iteration order from items().
            context.showPickerPopup(dialogModel, (adapter, view, position, id) -> {
                String item = items.get(position);
                try {
                    // Branches match by label text; a label with no matching branch launches
                    // nothing.
                    if (item.equals(context.getString(R.string.text_minimap))) {
                        startMinmap(context, place);
                        return;
                    }
                    if (item.equals(context.getString(R.string.text_baidu_map))) {
                        startBaidumap(context, place);
                        return;
                    }
                    if (item.equals(context.getString(R.string.text_tencent_map))) {
                        startQQmap(context, place);
                        return;
                    }
                    if (item.equals(context.getString(R.string.text_google_map))) {
                        startGooglemaps(context, place);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    new ConfirmDialog().setContent(R.string.text_map_dialog_error).setConfirmTextResId(R.string.activity_applist).setOnConfirmListener(v -> {
                        context.startActivity(new Intent(context, AppListActivity.class).putExtra("AppListActivity", "地图"));
                    }).show(context.getSupportFragmentManager(), "app_list");
                }
            });
        }
    }

    /**
     * Navigation variant: same flow, but coordinates go to each app; the Google branch gets only
     * lat,lng, without the place name.
     */
    static public void canMaps(final BaseActivity context, final String lat, final String lng, final String place) {
        final List<String> items = items(context);
        StringUtils.CopyString(context, place, R.string.toast_clip_address);
        if (!items.isEmpty()) {
            DialogModel dialogModel = new DialogModel();
            dialogModel.setTitle(context.getString(R.string.label_select_maps));
            dialogModel.setList(items);
            context.showPickerPopup(dialogModel, (adapter, view, position, id) -> {
                String item = items.get(position);
                try {
                    if (item.equals(context.getString(R.string.text_minimap))) {
                        startMinmap(context, lat, lng, place);
                        return;
                    }
                    if (item.equals(context.getString(R.string.text_baidu_map))) {
                        startBaidumap(context, lat, lng, place);
                        return;
                    }
                    if (item.equals(context.getString(R.string.text_tencent_map))) {
                        startQQmap(context, lat, lng, place);
                        return;
                    }
                    if (item.equals(context.getString(R.string.text_google_map))) {
                        startGooglemaps(context, lat, lng);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    new ConfirmDialog().setContent(R.string.text_map_dialog_error).setConfirmTextResId(R.string.activity_applist).setOnConfirmListener(v -> {
                        context.startActivity(new Intent(context, AppListActivity.class).putExtra("AppListActivity", "地图"));
                    }).show(context.getSupportFragmentManager(), "app_list");
                }
            });
        }
    }

    /**
     * 只判断已安装的
     */
    static private List<String> items(Context context) {
        // A set, so a label added twice (or two resources with the same text) appears once, and
        // its order is not the order of adding.
        Set<String> list = new HashSet<>();
        // Package names of the four supported map apps; each one found adds its display label.
        boolean minmap = AppUtils.isInstallApp(context, "com.autonavi.minimap");
        final String minimapLabel = context.getString(R.string.text_minimap);
        if (minmap) {
            list.add(minimapLabel);
        }
        boolean baidu = AppUtils.isInstallApp(context, "com.baidu.BaiduMap");
        final String baiduLabel = context.getString(R.string.text_baidu_map);
        if (baidu) {
            list.add(baiduLabel);
        }
        boolean tencent = AppUtils.isInstallApp(context, "com.tencent.map");
        final String tencentLabel = context.getString(R.string.text_tencent_map);
        if (tencent) {
            list.add(tencentLabel);
        }
        boolean google = AppUtils.isInstallApp(context, "com.google.android.apps.maps");
        final String googleLabel = context.getString(R.string.text_google_map);
        if (google) {
            list.add(googleLabel);
        }
        // Second pass, only when no package matched: accept installed apps whose visible name
        // equals one of the four labels. Any exception while listing apps is printed and ignored.
        if(list.isEmpty()) {
            try {
                List<AppUtils.AppInfo> applist = AppUtils.getAllAppsInfo(context);
                for (AppUtils.AppInfo info : applist) {
                    if (minimapLabel.equals(info.getName()) || baiduLabel.equals(info.getName()) || tencentLabel.equals(info.getName()) || googleLabel.equals(info.getName()))
                        list.add(info.getName());
                }
            }catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
        // Last resort adds the text_baidu_map, text_minimap and text_tencent_map labels without
        // checking installation, so picking one may reach the catch block in canMaps.
        if(list.isEmpty()) {
            list.add(baiduLabel);
            list.add(minimapLabel);
            list.add(tencentLabel);
        }
        // Copied into a list so the picker can index labels by position.
        return new ArrayList<>(list);
    }

    /**
     * 高德地图搜索
     */
    static private void startMinmap(BaseActivity context, String place) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // place is encoded, so a '#', '&' or space stays part of the keyword.
        intent.setData(Uri.parse("androidamap://keywordNavi?sourceApplication=solriria&style=2&keyword=" + Uri.encode(place)));
        context.startActivity(intent);
    }

    /**
     * 高德地图导航
     */
    static private void startMinmap(BaseActivity context, String lat, String lng, String place) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // Latitude and longitude go in raw and only the place name is encoded, so lat and lng must
        // already be plain decimal strings.
        intent.setData(Uri.parse("androidamap://navi?sourceApplication=solriria&style=2&lat=" + lat + "&lon=" + lng + "&poiname=" + Uri.encode(place)));
        context.startActivity(intent);
    }

    /**
     * 百度地图搜索
     */
    static private void startBaidumap(BaseActivity context, String place) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // Geocoder request: the app resolves the encoded address text itself.
        intent.setData(Uri.parse("baidumap://map/geocoder?src=openApiDemo&address=" + Uri.encode(place)));
        context.startActivity(intent);
    }

    /**
     * 百度地图导航
     */
    static private void startBaidumap(BaseActivity context, String lat, String lng, String place) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // coord_type=gcj02 declares the coordinates as GCJ-02; destination joins the encoded name
        // and latlng with '|'.
        intent.setData(Uri.parse("baidumap://map/direction?src=solriria&coord_type=gcj02&destination=name:" + Uri.encode(place) + "|latlng:" + lat + "," + lng));
        context.startActivity(intent);
    }

    /**
     * 腾讯地图搜索
     */
    static private void startQQmap(BaseActivity context, String place) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // keyword is encoded; referer is sent as a fixed value.
        intent.setData(Uri.parse("qqmap://map/search?keyword=" + Uri.encode(place) + "&referer=solriria"));
        context.startActivity(intent);
    }

    /**
     * 腾讯地图导航
     */
    static private void startQQmap(BaseActivity context, String lat, String lng, String place) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // tocoord takes "lat,lng" raw; the encoded place goes in the to parameter as the
        // destination name.
        intent.setData(Uri.parse("qqmap://map/routeplan?tocoord=" + lat + "," + lng + "&referer=solriria" + "&to=" + Uri.encode(place)));
        context.startActivity(intent);
    }

    /**
     * 谷歌地图搜索
     */
    static private void startGooglemaps(BaseActivity context, String place) {
        // google.navigation starts turn-by-turn guidance toward the encoded query rather than
        // showing search results.
        Uri mapUri = Uri.parse("google.navigation:q=" + Uri.encode(place));
        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * 谷歌地图导航
     */
    static private void startGooglemaps(BaseActivity context, String lat, String lng) {
        // Coordinates are given as "lat,lng" with no name, so navigation targets that point.
        Uri mapUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }
}
