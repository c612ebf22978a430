/*
 * Image helpers around activity results: launching the camera under request code 1001 or the
 * gallery picker under 1002, decoding a content URI into a bitmap downsampled toward 480x800, and
 * converting bitmaps to JPEG bytes or from Base64. Callers must check these request codes in
 * onActivityResult, and for the camera they keep the returned URI, since the photo is written
 * there. Camera files get random names in the app's external cache directory and are exposed
 * through FileProvider on 7.0 and later.
 */
package com.lanmenix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lanmenix.smartandroid_standard.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BitmapUtil {

    /**
     * 将bitmap转化为byte[]
     *
     * @param bitmap 要转化的bitmap
     * @return 转化后的byte[]
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos); // 以60的质量压缩为JPEG，把压缩后的数据存放到baos中
        return baos.toByteArray();
    }

    /**
     * 计算图片的缩放值
     *
     * @param options 解释后的图片
     * @return 缩放值
     */
    private static int calculateSampleSize(BitmapFactory.Options options) {
        float heightRatio = 0;
        int height = options.outHeight;
        int width = options.outWidth;
        // Example: height 3000 and width 2000 give round(3.75)=4 and round(4.17)=4, min 4, kept as
        // 4. A 900x100 image gives min(1, 0)=0, which stays 0, and BitmapFactory treats any sample
        // size of 1 or less as 1.
        if (height > 800 || width > 480) {
            heightRatio = Math.min(Math.round((float) height / 800), Math.round((float) width / 480));

        } else {
            heightRatio = 1;
        }
        return roundToPowerOfTwo((int) heightRatio);
    }

    public static void pickImageFromActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result comes back under code 1002 with the picked URI in the intent's getData().
        activity.startActivityForResult(intent, 1002);
    }

    public static void pickImageFromFragment(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, 1002);
    }

    /**
     * Snaps to the nearest of 1, 2, 4, 8 and 16, ties going to the larger power because of <=: 3
     * gives 4, 6 gives 8, anything above 16 gives 16, and 0 stays 0 since no power beats the
     * starting difference of 0.
     */
    private static int roundToPowerOfTwo(int samPleSize) {
        int initializePower = samPleSize;// 原来的值，作为标值
        int difference = samPleSize;// 差值，对应着标值
        int temp = 0;// 当前的2的次次幂
        for (int i = 0; i < 5; i++) {
            // 先给temp赋值
            temp = (int) Math.pow(2, i);
            int dif = Math.abs(temp - samPleSize);
            if (dif <= difference) {
                difference = dif;
                initializePower = temp;
            }
        }
        return initializePower;
    }

    public static Bitmap decodeBase64Bitmap(String base64String) {
        // Invalid Base64 throws IllegalArgumentException; bytes that are not an image decode to
        // null.
        byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * 通过路径图片解码出bitmap
     *
     * @param mContext 上下文
     * @param data     图片uri
     * @return 处理后的bitmap
     */
    public static Bitmap decodeSampledBitmap(Context mContext, Uri data) {
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true; // 先只解码出图片的宽高
            // With inJustDecodeBounds this returns null and only fills outWidth and outHeight; the
            // second pass opens a fresh stream because this one has been consumed.
            decodeStream(mContext, data, option);

            option.inSampleSize = calculateSampleSize(option);
            option.inJustDecodeBounds = false; // 设为false，按缩放值解析图片

            return decodeStream(mContext, data, option);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static Bitmap decodeStream(Context mContext, Uri data, BitmapFactory.Options option) throws IOException {
        ContentResolver contentResolver = mContext.getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(data);
        Bitmap bitmap = null;
        // openInputStream can return null, in which case the bitmap stays null.
        if (inputStream != null) {
            bitmap = BitmapFactory.decodeStream(inputStream, null, option);
            inputStream.close();
        }
        return bitmap;
    }

    /**
     * 创建调用相机用的URI
     */
    private static Uri createCameraUri(Context context) {
        // 获得文件
        File imageFile = createImageFile(context);
        if (imageFile == null) {
            return null;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.lanmenix.smartandroid_standard.provider", imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        return uri;
    }

    private static File createImageFile(Context context) {
        File cacheDir = context.getExternalCacheDir();
        // Null when external storage is unavailable, which makes createCameraUri and the camera
        // output URI null.
        if (cacheDir == null) {
            return null;
        }

        String path = cacheDir.getPath();
        File fileDir = new File(path);
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            return null;
        }

        // A random UUID name gives each capture its own file.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        return new File(path + "/" + fileName);
    }

    /**
     * 加载base64的图片，失败则用默认图片
     *
     * @param imageView 图片视图
     * @param image     图片
     */
    public static void loadBase64Image(ImageView imageView, String image) {
        // 判断图片字符串是否为空
        if (image != null && !image.equals("")) {
            try { // 读取图片
                Bitmap bitmap = decodeBase64Bitmap(image);
                if (bitmap != null) { // 不为空则用来填充bitmap
                    imageView.setImageBitmap(bitmap);
                } else { // 否则加载默认图片
                    imageView.setImageResource(R.drawable.user_pic);
                }
            } catch (Exception ex) {
                ex.printStackTrace(); // 解码错误则用默认图标
                imageView.setImageResource(R.drawable.user_pic);
            }
        } else { // 没有图像则用默认图标
            imageView.setImageResource(R.drawable.user_pic);
        }
    }

    /**
     * Returns the output URI for the caller to keep, because with EXTRA_OUTPUT the photo is
     * written to that URI rather than returned in the result intent.
     */
    public static Uri launchCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = BitmapUtil.createCameraUri(activity);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("data", imageUri);
        activity.startActivityForResult(intent, 1001);
        return imageUri;
    }

    /**
     * Same flow as launchCamera, but started from a Fragment and without the extra "data" entry.
     */
    public static Uri launchCameraFromFragment(Fragment fragment) {
        Uri imageUri = BitmapUtil.createCameraUri(fragment.getContext());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        fragment.startActivityForResult(intent, 1001);
        return imageUri;
    }
}
