package com.workstation.android;

import android.content.Context;

import java.util.Locale;

/**
 * Finds the layout named after a screen class: the CamelCase words of the simple name in lower
 * case with the last (type) word first, e.g. LoginActivity -> activity_login,
 * VehicleAddActivity -> activity_vehicle_add, MapManagerFragment -> fragment_map_manager.
 */
public final class ContentLayout {

    /**
     * The layout resource id, or 0 when the app has no layout of that name.
     */
    public static int find(Context context, Class<?> type) {
        String[] words = type.getSimpleName().split("(?<=[a-z0-9])(?=[A-Z])");
        StringBuilder name = new StringBuilder(words[words.length - 1].toLowerCase(Locale.ROOT));
        for (int i = 0; i < words.length - 1; i++) {
            name.append('_').append(words[i].toLowerCase(Locale.ROOT));
        }
        return context.getResources().getIdentifier(name.toString(), "layout", context.getPackageName());
    }
}
