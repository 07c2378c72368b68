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
     * Cuts src by the markers a and b, searching after the first a (an empty a is the start of
     * the string): mode 0 returns the text up to the next b, mode 1 the text after the last b (the
     * last path segment for a = "", b = "/"). A missing marker leaves that side uncut.
     */
    public static String subStr(String src, String a, String b, int mode) {
        if (src == null) return null;
        int start = 0;
        if (!TextUtils.isEmpty(a)) {
            int i = src.indexOf(a);
            if (i >= 0) start = i + a.length();
        }
        String rest = src.substring(start);
        if (TextUtils.isEmpty(b)) return rest;
        if (mode == 1) {
            int i = rest.lastIndexOf(b);
            return i >= 0 ? rest.substring(i + b.length()) : rest;
        }
        int i = rest.indexOf(b);
        return i >= 0 ? rest.substring(0, i) : rest;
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
