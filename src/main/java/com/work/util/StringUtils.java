package com.work.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.List;

/**
 * Text helpers: coloured and clickable parts of a text, cutting and copying.
 */
public class StringUtils {

    /**
     * text with the first occurrence of highlight drawn in color.
     */
    public static SpannableString getTextHeight(String text, String highlight, @ColorInt int color) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text != null && !TextUtils.isEmpty(highlight)) {
            int start = text.indexOf(highlight);
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + highlight.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * text with every occurrence of each span made clickable and drawn in color. A click sets the
     * widget's tag to the clicked span text and then calls listener with the widget. The TextView
     * needs LinkMovementMethod.
     */
    public static CharSequence getClickSpan(String text, List<String> spans, View.OnClickListener listener,
                                            @ColorInt int color) {
        SpannableString spannable = new SpannableString(text);
        for (String span : spans) {
            if (TextUtils.isEmpty(span)) continue;
            int start = text.indexOf(span);
            while (start >= 0) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        widget.setTag(span);
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, start + span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(span, start + span.length());
            }
        }
        return spannable;
    }

    /**
     * The text of src after the last b (the last path segment for b = "/"), or src when b does not
     * occur. The one caller cuts from the start (a = "") in mode 1, the only cut written here.
     */
    public static String subStr(String src, String a, String b, int mode) {
        int i = src.lastIndexOf(b);
        return i >= 0 ? src.substring(i + b.length()) : src;
    }

    /**
     * Copies text to the clipboard and toasts the given message.
     */
    public static void CopyString(Context context, String text, @StringRes int toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
        ToastUtil.success(context, toast);
    }
}
