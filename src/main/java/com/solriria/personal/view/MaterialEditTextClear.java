/*
 * Extends MaterialEditText with an icon drawn at the right edge. While the field is empty it shows
 * a "more" icon in the base tint. Once text is present it shows a clear icon in the primary
 * colour, and tapping that icon empties the field and its tag. init resolves base, primary and
 * error colours from styled attributes and the theme, then pre-tints four variants of each icon,
 * which onDraw and the touch hit test read. setAlwaysCleanBtn(false), or a disabled view, turns
 * off both the drawing and the touch handling.
 */
package com.solriria.personal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.solriria.personal.R;
import com.rengwuxian.materialedittext.Colors;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.work.util.SizeUtils;

public class MaterialEditTextClear extends MaterialEditText {

    /**
     * Pixel sizes from dp. iconSize caps the decoded icon's longer side; the outer width and
     * height size the touch box, which is wider than the icon.
     */
    private int iconSize;
    private int iconOuterWidth;
    private int iconOuterHeight;
    private int baseColor;
    private int primaryColor;
    private int errorColor;

    /**
     * touched means the DOWN landed on the button, so the gesture is consumed up to UP. clicking
     * means it still counts as a tap and is cleared once the finger leaves the box.
     */
    private boolean clearButtonClicking;
    private boolean clearButtonTouched;

    /**
     * Each array holds four tints of one icon: 0 base, 1 primary, 2 a fainter base, 3 error.
     */
    private Bitmap[] clearButtonBitmaps;
    private Bitmap[] nextBitmaps;

    private boolean alwaysCleanBtn = true;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialEditTextClear(Context context) {
        super(context);
        init(context, null);
    }

    public MaterialEditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialEditTextClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        iconSize = SizeUtils.dp2px(context, 32);
        iconOuterWidth = SizeUtils.dp2px(context, 48);
        iconOuterHeight = SizeUtils.dp2px(context, 32);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText);
        baseColor = a.getColor(2, Color.BLACK);
        TypedValue typedValue = new TypedValue();
        int attrId;
        // Primary colour fallback chain: the theme's android colorPrimary, then an app attribute
        // named colorPrimary looked up by name, then baseColor if either step throws.
        try {
            //noinspection ResourceType
            context.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
            attrId = typedValue.data;
        } catch (Exception e) {
            try {
                attrId = getResources().getIdentifier("colorPrimary", "attr", getContext().getPackageName());
                if (attrId != 0) {
                    //noinspection ResourceType
                    context.getTheme().resolveAttribute(attrId, typedValue, true);
                    attrId = typedValue.data;
                } else {
                    throw new RuntimeException("colorPrimary not found");
                }
            } catch (Exception e1) {
                attrId = baseColor;
            }
        }
        // A colour set on the view's attribute overrides the theme colour resolved above.
        primaryColor = a.getColor(24, attrId);
        errorColor = a.getColor(6, Color.parseColor("#e7492E"));
        a.recycle();

        clearButtonBitmaps = generateIconBitmaps(R.drawable.met_ic_clear);

        nextBitmaps = generateIconBitmaps(R.mipmap.more);

    }

    private Bitmap[] generateIconBitmaps(int iconDrawableResId) {
        // -1 means no icon; callers then get null instead of bitmaps.
        if (iconDrawableResId == -1) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size. inSampleSize is longerSide / iconSize, e.g. 96 / 32 = 3.
        // The decoder may round this down to a power of two, so scaleIcon finishes the resize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), iconDrawableResId, options);

        int longerSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = longerSide > iconSize ? longerSide / iconSize : 1;
        options.inJustDecodeBounds = false;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), iconDrawableResId, options);
        return generateIconBitmaps(icon);
    }

    private Bitmap[] generateIconBitmaps(Bitmap icon) {
        if (icon == null) {
            return null;
        }
        Bitmap[] bitmaps = new Bitmap[4];
        icon = scaleIcon(icon);
        bitmaps[0] = icon.copy(Bitmap.Config.ARGB_8888, true);
        // SRC_IN keeps the icon's shape and replaces its colour. The RGB comes from baseColor, and
        // alpha is 0xFF if the colour is light, else 0x8A. For example, a dark 0xFF112233 becomes
        // 0x8A112233.
        new Canvas(bitmaps[0]).drawColor(baseColor & 0xFFFFFF | (Colors.isLight(baseColor) ? 0xFF000000 : 0x8A000000), PorterDuff.Mode.SRC_IN);
        bitmaps[1] = icon.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(bitmaps[1]).drawColor(primaryColor, PorterDuff.Mode.SRC_IN);
        bitmaps[2] = icon.copy(Bitmap.Config.ARGB_8888, true);
        // Same RGB with lower alphas, 0x4C or 0x42, giving the fainter variant.
        new Canvas(bitmaps[2]).drawColor(baseColor & 0xFFFFFF | (Colors.isLight(baseColor) ? 0x4c000000 : 0x42000000), PorterDuff.Mode.SRC_IN);
        bitmaps[3] = icon.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(bitmaps[3]).drawColor(errorColor, PorterDuff.Mode.SRC_IN);
        return bitmaps;
    }

    private Bitmap scaleIcon(Bitmap icon) {
        int w = icon.getWidth(), h = icon.getHeight();
        int longerSide = Math.max(w, h);

        // Icons at or below iconSize come back unchanged; this method only shrinks.
        if (longerSide == iconSize) {
            return icon;
        }

        if (longerSide <= iconSize) {
            return icon;
        }

        // Fits the longer side to iconSize and keeps the aspect ratio, so 128x64 with iconSize 64
        // becomes 64x32. In the else branch h is the longer side and exceeds iconSize.
        int newW, newH;
        if (w >= h) {
            float ratio = (float) h / w;
            newW = iconSize;
            newH = (int) (newW * ratio);
        } else {
            float ratio = (float) w / h;
            newH = iconSize;
            newW = (int) (newH * ratio);
        }
        // filter is false, so scaling uses nearest-neighbour sampling without smoothing.
        icon = Bitmap.createScaledBitmap(icon, newW, newH, false);

        return icon;
    }

    /**
     * Only stores the flag and triggers no redraw; the change shows on the next draw and applies
     * to the next touch event.
     */
    public void setAlwaysCleanBtn(boolean alwaysCleanBtn) {
        this.alwaysCleanBtn = alwaysCleanBtn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!alwaysCleanBtn || !isEnabled()) {
            return;
        }

        // iconLeft is the horizontal position and iconTop the vertical one, in the order
        // they are passed to drawBitmap below.
        Bitmap iconBitmap = nextBitmaps[0];
        // Empty text: the base-tinted "more" icon, flush right, with its top at 1.5 times its
        // height, e.g. 96 px for a 64 px icon.
        int iconTop = (int) (iconBitmap.getHeight() * 1.5f);
        int iconLeft = getWidth() - iconBitmap.getWidth();

        if (!TextUtils.isEmpty(getText())) {
            iconBitmap = clearButtonBitmaps[1];
            // With text: the primary-tinted clear icon, flush right, with its top at height /
            // 1.25, e.g. 51 px for a 64 px icon.
            iconTop = (int) (iconBitmap.getHeight() / 1.25f);
            iconLeft = (int) (getWidth() - (iconBitmap.getWidth() * 1.0f));
        }

        // The canvas scrolls with the text, so the icon is moved back to the view's right edge.
        canvas.drawBitmap(iconBitmap, getScrollX() + iconLeft, iconTop, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With no text there is nothing to clear, so every touch goes to the default handling.
        if (TextUtils.isEmpty(getText())) {
            return super.onTouchEvent(event);
        }

        // As in onDraw: a disabled field draws no button, so it has none to tap.
        if (!alwaysCleanBtn || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a DOWN inside the box starts tracking; returning true claims the rest of
                // the gesture.
                if (insideClearButton(event)) {
                    clearButtonTouched = true;
                    clearButtonClicking = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                if (clearButtonClicking) {
                    if (!TextUtils.isEmpty(getText())) {
                        // Clearing the tag along with the text drops any value attached to the
                        // field's content.
                        setTag(null);
                        setText(null);
                    }
                    clearButtonClicking = false;
                }

                // A gesture that began on the button is consumed through UP, even when it ended
                // outside and cleared nothing.
                if (clearButtonTouched) {
                    clearButtonTouched = false;
                    return true;
                }
                clearButtonTouched = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                clearButtonTouched = false;
                clearButtonClicking = false;
                break;

            default:
                // Other actions skip the state checks below and go straight to the base handling.
                return super.onTouchEvent(event);
        }

        // A DOWN outside or a MOVE that leaves the box cancels the tap. touched stays set, so the
        // gesture is still consumed.
        if (clearButtonClicking && !insideClearButton(event)) {
            clearButtonClicking = false;
        }

        if (clearButtonTouched) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Hit box: left at width minus 1.5 times the clear icon's width, top at its height / 1.25,
     * spanning iconOuterWidth by iconOuterHeight. For a 1000 px view, a 64 px icon and a 144 px
     * outer width, x runs from 904 up to 1048.
     */
    private boolean insideClearButton(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        Bitmap iconBitmap = clearButtonBitmaps[1];

        int iconLeft = (int) (getWidth() - (iconBitmap.getWidth() * 1.5f));
        int iconTop = (int) (iconBitmap.getHeight() / 1.25f);

        if (x >= iconLeft && x < iconLeft + iconOuterWidth) {
            if (y >= iconTop && y < iconTop + iconOuterHeight) {
                return true;
            }
        }
        return false;
    }

}
