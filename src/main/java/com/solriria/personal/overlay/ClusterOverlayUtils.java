/*
 * Builds the map marker for one vehicle as an inflated view. The view has a text label made of the
 * plate and optional details, and a car icon rotated to the vehicle's heading. The icon bitmap
 * comes from the static URL-keyed cache mCarBitmap when that cache holds one. Otherwise one of the
 * get* methods decodes a bundled image for the vehicle type and GPS status and scales it to a
 * fixed dp size. The image loader then fetches the remote icon, and its success callback fills the
 * cache for later calls. viewToBitmap measures and lays out such a view so it can be turned into a
 * marker icon.
 */
package com.solriria.personal.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SizeUtils;
import com.workstation.factory.ImageHelper;

import java.util.HashMap;

public class ClusterOverlayUtils {

    /**
     * Created from the application context of the first call and reused for every later call, so
     * it keeps no activity alive.
     */
    private static LayoutInflater mInflater;
    /**
     * Maps an icon URL to the bitmap the image loader returned for it. It is written only from the
     * success callback in createSingleMarkerCar and read at the start of each later call, so a
     * vehicle sharing a URL with an earlier one skips decoding and loading.
     */
    private static final HashMap<String, Bitmap> mCarBitmap = new HashMap<>();

    /**
     * Private so the class is used only through its static methods.
     */
    private ClusterOverlayUtils() {
    }


    /**
     * Returns a new, unattached view on each call, even when the icon bitmap comes from the cache.
     */
    public static View createSingleMarkerCar(final Context context, OpenVehicle vehicle) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context.getApplicationContext());
        }
        // Inflating with a null root and attachToRoot false leaves the view without a parent,
        // which viewToBitmap needs because it adds the view to a new FrameLayout.
        View view = mInflater.inflate(R.layout.map_mark_car, null, false);
        TextView plateNoTxt = view.findViewById(R.id.plate_no);
        ImageView icon = view.findViewById(R.id.image_car);
        // The label is built by appending "•"-separated parts; for plate "A123", name "Van",
        // status 2, speed 40, empty oil volume and degree1 "5" it becomes "A123•Van•40km/h•5℃".
        String infor = vehicle.getPlateNo();
        String vehicleName = vehicle.getVehicleName();
        if (!TextUtils.isEmpty(vehicleName)) {
            infor += "•" + vehicleName;
        }
        // Speed is left out only for GPS status 3 and 4; every other status, including unknown
        // values, shows it.
        if (vehicle.getGpsStatus() != 3 && vehicle.getGpsStatus() != 4) {
            infor += "•" + vehicle.getSpeed() + "km/h";
        }
        // Oil volume and temperature are appended only when non-empty, so null and "" are treated
        // alike.
        String oilVolume = vehicle.getOilVolume();
        if (!TextUtils.isEmpty(oilVolume)) {
            infor += "•" + oilVolume + "L";
        }
        String tem = vehicle.getDegree1();
        if (!TextUtils.isEmpty(tem)) {
            infor += "•" + tem + "℃";
        }
        // The colour is resolved from the caller's context on every call, not from the cached
        // inflater's application context.
        plateNoTxt.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
        plateNoTxt.setText(infor);
        // View.setRotation takes degrees and turns only the icon, so the label text stays level.
        icon.setRotation(vehicle.getDirection());
        // The URL lookup key is the GPS status as a string, e.g. status 2 looks up "2", so the
        // same vehicle can get a different URL per status.
        String iconUrl = vehicle.getVehicleIconUrlObj().get(String.valueOf(vehicle.getGpsStatus()));
        Bitmap bitmap = mCarBitmap.get(iconUrl);
        // On a cache miss the bundled image is shown at once and the remote load is started; on a
        // hit the cached bitmap is used and no load is started.
        if (bitmap == null) {
            String vehicleIcon = vehicle.getVehicleIcon();
            // Comparing the literal with equals makes a null icon type fall through to the default
            // getCar branch, as does any code not listed here.
            if ("2".equals(vehicleIcon)) {//货车
                bitmap = getLorryCar(context, vehicle.getGpsStatus());
            } else if ("3".equals(vehicleIcon)) {//客车
                bitmap = getBusCar(context, vehicle.getGpsStatus());
            } else if ("4".equals(vehicleIcon)) {//油罐车
                bitmap = getTankCar(context, vehicle.getGpsStatus());
            } else if ("5".equals(vehicleIcon)) {//摩托车
                bitmap = getMoto(context, vehicle.getGpsStatus());
            } else if ("6".equals(vehicleIcon)) {//半挂车
                bitmap = getSemitrailer(context, vehicle.getGpsStatus());
            } else if ("7".equals(vehicleIcon)) {//叉车
                bitmap = getForklift(context, vehicle.getGpsStatus());
            } else if ("8".equals(vehicleIcon)) {//电动车
                bitmap = getElectromobile(context, vehicle.getGpsStatus());
            } else if ("9".equals(vehicleIcon)) {//平板车
                bitmap = getFlatcar(context, vehicle.getGpsStatus());
            } else if ("10".equals(vehicleIcon)) {//拖拉机
                bitmap = getTractor(context, vehicle.getGpsStatus());
            } else {
                bitmap = getCar(context, vehicle.getGpsStatus());
            }
            //添加到map本地保存，用来处理重复
            icon.setImageBitmap(bitmap);
            // The callback stores the bitmap under the URL it reports. Nothing is cached on
            // failure, so the next marker with that URL decodes the bundled image and requests the
            // URL again.
            ImageHelper.getInstance().loadImageWork(icon, iconUrl, new ImageHelper.OnImageCallBackListener() {
                @Override
                public void onImageSuccess(String url, Bitmap bitmap) {
                    mCarBitmap.put(url, bitmap);
                }

                @Override
                public void onImageFail() {

                }

                @Override
                public void onGifAnimationEnd(SimpleDraweeView simpleDraweeView) {

                }
            });
        } else {
            icon.setImageBitmap(bitmap);
        }
        // Callers such as ClusterRenderer pass this view straight to viewToBitmap.
        return view;
    }

    //将view转换为bitmap，用作marker图标
    public static Bitmap viewToBitmap(Context context, View clickAreaView) {
        // The wrapper gives the view a parent to measure and lay out in; adding a view that
        // already has a parent throws, so each view can go through here only once.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(clickAreaView);
        // UNSPECIFIED with size 0 lets the frame take whatever size its content asks for, so the
        // bitmap fits the label and icon exactly.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        frameLayout.measure(spec, spec);
        // Layout must follow measure, or the drawing cache would have no size to render into.
        frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
        frameLayout.setDrawingCacheEnabled(true);
        return frameLayout.getDrawingCache();
    }

    /**
     * The switch falls back to the blue image for any status other than 2, 3 and 4. The result is
     * scaled to 18 by 32 dp.
     */
    public static Bitmap getCar(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_car_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_car_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_car_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_car_blue);
                break;
        }
        // Width and height are scaled independently. If dp2px returns 54 and 96 and the decoded
        // image is 108 by 192, both factors are 0.5; a source of another aspect ratio is stretched
        // to this box.
        float newWidth = SizeUtils.dp2px(context, 18);
        float newHeight = SizeUtils.dp2px(context, 32);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap with the matrix and filter true returns a new bitmap covering the whole
        // source at the scaled size, smoothed by filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Same pattern as getCar with the lorry images, but a narrower 16 by 32 dp target.
     */
    public static Bitmap getLorryCar(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_lorry_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_lorry_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_lorry_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_lorry_blue);
                break;
        }
        // The factor is newWidth divided by the decoded width, so the final size does not depend
        // on the density folder the image was decoded from.
        float newWidth = SizeUtils.dp2px(context, 16);
        float newHeight = SizeUtils.dp2px(context, 32);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Bus images, scaled to the same 16 by 32 dp box as the lorry.
     */
    public static Bitmap getBusCar(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_bus_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_bus_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_bus_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_bus_blue);
                break;
        }
        // Any status outside 2, 3 and 4 has already chosen the blue image, so this scaling runs
        // for every status.
        float newWidth = SizeUtils.dp2px(context, 16);
        float newHeight = SizeUtils.dp2px(context, 32);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Tank images, also 16 by 32 dp.
     */
    public static Bitmap getTankCar(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tank_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tank_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tank_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tank_blue);
                break;
        }
        float newWidth = SizeUtils.dp2px(context, 16);
        float newHeight = SizeUtils.dp2px(context, 32);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * Motorcycle images get the largest box in this class, 22 by 36 dp.
     */
    public static Bitmap getMoto(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_moto_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_moto_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_moto_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_moto_blue);
                break;
        }
        // With the taller 36 dp height the motorcycle marker stands higher than the car and lorry
        // markers at 32 dp.
        float newWidth = SizeUtils.dp2px(context, 22);
        float newHeight = SizeUtils.dp2px(context, 36);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Semitrailer images, scaled to 18 by 36 dp like the forklift, electromobile, flatcar and
     * tractor.
     */
    public static Bitmap getSemitrailer(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_semitrail_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_semitrail_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_semitrail_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_semitrail_blue);
                break;
        }
        // Same 18 dp width as the car, but 4 dp taller.
        float newWidth = SizeUtils.dp2px(context, 18);
        float newHeight = SizeUtils.dp2px(context, 36);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Forklift images, 18 by 36 dp.
     */
    public static Bitmap getForklift(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_forklift_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_forklift_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_forklift_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_forklift_blue);
                break;
        }
        // The target size matches getSemitrailer, so these two marker types line up in size on the
        // map.
        float newWidth = SizeUtils.dp2px(context, 18);
        float newHeight = SizeUtils.dp2px(context, 36);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Electromobile images, 18 by 36 dp.
     */
    public static Bitmap getElectromobile(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_electromobile_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_electromobile_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_electromobile_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_electromobile_blue);
                break;
        }
        // Scaling follows the same independent width and height factors as every other get*
        // method.
        float newWidth = SizeUtils.dp2px(context, 18);
        float newHeight = SizeUtils.dp2px(context, 36);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Flatcar images, 18 by 36 dp.
     */
    public static Bitmap getFlatcar(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_flatcar_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_flatcar_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_flatcar_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_flatcar_blue);
                break;
        }
        // The 18 by 36 dp box here is the same one used by the semitrailer, forklift,
        // electromobile and tractor.
        float newWidth = SizeUtils.dp2px(context, 18);
        float newHeight = SizeUtils.dp2px(context, 36);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Tractor images, the last type that createSingleMarkerCar checks by code before falling back
     * to getCar.
     */
    public static Bitmap getTractor(Context context, int gpsStatus) {
        Bitmap bitmap = null;
        switch (gpsStatus) {
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tractor_green);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tractor_red);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tractor_yellow);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tractor_blue);
                break;
        }
        // Same 18 by 36 dp box as the other long vehicle types.
        float newWidth = SizeUtils.dp2px(context, 18);
        float newHeight = SizeUtils.dp2px(context, 36);
        float scaleWidth = newWidth / bitmap.getWidth();
        float scaleHeight = newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
