/*
 * Registers three apps with Robolectric's package manager, then opens the app list with a search
 * term passed in the intent. Each laid-out row is read as "name sub_name" to check which apps
 * match and in what order. Typing a new term into the search box refilters the list, and the
 * sticky header of a lone result is checked too.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.activity.AppListActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The installed-app list, opened with a search (as the map chooser does) and filtered by typing. */
public class AppListTest extends AppTest {

    /**
     * Only the package name, the version name and a non-localized label are set; rows show the
     * label as the name and "package-version" as the sub-name, so all three are needed.
     */
    private static void install(String packageName, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Lays the list out before reading it, so the children reflect the current filter; only
     * attached rows are read, which covers these few apps.
     */
    private static List<String> rows(RecyclerView list) {
        Screens.laidOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(Screens.text(row, R.id.name) + " " + Screens.text(row, R.id.sub_name));
        }
        return rows;
    }

    @Test
    public void mapAppsAreListedInLetterOrderAndTypingFilters() {
        install("com.autonavi.minimap", "高德地图", "13.0");
        install("com.baidu.BaiduMap", "百度地图", "18.1");
        install("com.tencent.mm", "微信", "8.0");
        // The extra keyed by the activity's name seeds the search box, as the next assertion
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class).putExtra("AppListActivity", "地图");
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        EditText search = screen.findViewById(R.id.search);
        assertEquals("地图", search.getText().toString());
        // Only the two labels containing the term are listed: the one under header B comes before
        // the one under G, the same letter scheme that gives 微信 the header W below.
        assertEquals(List.of("百度地图 com.baidu.BaiduMap-18.1", "高德地图 com.autonavi.minimap-13.0"), rows(screen.getRecyclerView()));

        search.setText("微");
        assertEquals(List.of("微信 com.tencent.mm-8.0"), rows(screen.getRecyclerView()));
        // One result still gets its header letter.
        RecyclerView list = screen.getRecyclerView();
        // The sticky-header decoration is expected to be the first item decoration; its header
        // view for position 0 holds the letter of the only row.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        assertEquals("W", ((TextView) headers.getHeaderView(list, 0)).getText().toString());
    }
}
