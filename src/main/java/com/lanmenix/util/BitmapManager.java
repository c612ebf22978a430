/*
 * Static image helpers decode Base64 strings or content URIs with power-of-two downsampling toward
 * a 480x800 bound, show Base64 pictures with a fallback drawable, start gallery pick and camera
 * capture, and JPEG-encode bitmaps. Both decode paths first read only the bounds, then derive
 * inSampleSize through calculateInSampleSize and findBestSample, then decode again. Capture
 * targets a new file in the external cache directory. Callers keep the returned Uri and match
 * results against TYPE_CAPTURE or TYPE_IMAGE.
 */
package com.lanmenix.util;

import android.app.Activity;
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

import com.lanmenix.scp50.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class BitmapManager {

    /**
     * This target bound is read only by calculateInSampleSize.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;


    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera result
     * from a gallery pick.
     */
    public static final int TYPE_CAPTURE = 1001;
    public static final int TYPE_IMAGE = 1002;

    /**
     * 通过压缩获得图片
     * @param stringPic base64转码的照片
     * @return 影像图片，若转换失败就为null
     */
    public static Bitmap getBitmapByCompress(String stringPic){
        // Base64.decode throws IllegalArgumentException on malformed input, which setPic catches.
        byte[] bytes = Base64.decode(stringPic, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only payloads over 100000 bytes are downsampled. Smaller ones decode at full size with
        // default options.
        if(bytes.length > 100000){
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static Bitmap getBitmapByUri(Context context, Uri uri, BitmapFactory.Options options) throws Exception{
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = null;
        if(inputStream != null){
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        }
        return bitmap;
    }

    /**
     * 通过位图采样获得图片
     * Android提供了一种动态加载图片的方法，具体思路如下：
     *   1：将BitmapFactory.Options的inJustDecodeBounds参数设为true并加载图片；
     *   2：从BitmapFactory.Options中取出图片的原始宽高信息，它们对应于变量outWidth和outHeight；
     *   3：根据采样率的规则并结合目标View的所需大小计算出采样率inSampleSize;
     *   4：将BitmapFactory.Options的inJustDecodeBounds参数设为false，然后重新加载图片；
     * @param context uri所在上下文
     * @param uri 图片存储的Uri
     * @return imageView或对话框等用来显示的图片
     */
    public static Bitmap getBitmapBySample(Context context, Uri uri){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass returns null but fills outWidth and outHeight. The Uri is
            // opened a second time because the first stream has been consumed.
            getBitmapByUri(context, uri, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            return getBitmapByUri(context, uri, options);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 往ImageView中设置图片,分情况设置，参数是从服务器上获得的base64字符串
     * @param imageView ImageView
     * @param stringPic 图片的base64字符串
     */
    public static void setPic(ImageView imageView, String stringPic){
        // Null, empty, undecodable or throwing input all end on the user_pic drawable.
        if(stringPic != null && !stringPic.equals("")){
            try{
                Bitmap image = BitmapManager.getBitmapByCompress(stringPic);
                if(image == null){
                    imageView.setImageResource(R.drawable.user_pic);
                }
                else {
                    imageView.setImageBitmap(image);
                }
            }catch (Exception e){
                e.printStackTrace();
                imageView.setImageResource(R.drawable.user_pic);
            }
        }
        else {
            imageView.setImageResource(R.drawable.user_pic);
        }
    }


    public static void choosePic(Activity activity){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, TYPE_IMAGE);
    }

    public static void choosePic(Fragment fragment){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, TYPE_IMAGE);
    }


    public static byte[] bitmapToArray(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Lossy JPEG at quality 60, so the bytes do not round-trip to the same pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
        return outputStream.toByteArray();
    }


    public static Uri takePic(Activity activity){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This is null when no external cache directory is available. The camera writes the photo
        // to this Uri, so the caller must keep the returned value to read it later.
        Uri uri = getCaptureImageUri(activity);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Only the Activity variant also puts the Uri under the "data" key.
        intent.putExtra("data", uri);
        activity.startActivityForResult(intent, TYPE_CAPTURE);
        return uri;
    }

    public static Uri takePic(Fragment fragment){
        Context context = fragment.getContext();
        Uri uri = getCaptureImageUri(context);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, TYPE_CAPTURE);
        return uri;
    }


    private static Uri getCaptureImageUri(Context context) {
        Uri uri;
        File file = getImageFile(context);
        if(file == null){
            return null;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            String authority = "com.lanmenix.smartandroid_standard.provider";
            uri = FileProvider.getUriForFile(context, authority, file);
        }
        else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options){
        final int pictureHeight = options.outHeight;
        final int pictureWidth = options.outWidth;
        int rate = 1;
        // Example with height 1600 and width 1200: the height rate is round(2.0) = 2 and the width
        // rate is round(2.5) = 3. The smaller rate, 2, is kept and findBestSample(2) returns 2.
        if(pictureHeight > HEIGHT || pictureWidth > WIDTH){
            int heightRate = Math.round(pictureHeight / (float) HEIGHT);
            int widthRate = Math.round(pictureWidth / (float) WIDTH);
            rate = heightRate < widthRate ? heightRate : widthRate;
        }
        return findBestSample(rate);
    }

    /**
     *  inSampleSize的取值应该总是2的指数，比如1、2、4、8、16, 这样处理效率高；
     *  这里取1到16中与rate最接近的2的指数，距离相同时取较大者。
     */
    private static int findBestSample(int rate){
        // Example for rate 3: candidate 1 has error 2, candidate 2 has error 1, candidate 4 also
        // has error 1 and wins through <=, and candidate 8 has error 5, so the result is 4. A rate
        // of 0 stays 0, which BitmapFactory treats as 1.
        int bestRate = rate;
        int minError = bestRate;
        for(int i = 0; i < 5; i++){
            int candidate = (int) Math.pow(2, i);
            int error = Math.abs(candidate - rate);
            if(error <= minError){
                minError = error;
                bestRate = candidate;
            }
        }
        return bestRate;
    }

    private static File getImageFile(Context context){
        File outputFile;
        // This returns null when external storage is unavailable, so capture gets a null Uri.
        File file = context.getExternalCacheDir();
        if(file == null){
            outputFile = null;
        } else {
            String path = file.getPath();
            file = new File(path);
            if(!file.exists()){
                if(!file.mkdirs()){
                    return null;
                }
            }
            // A random UUID name gives each capture its own file instead of overwriting the
            // previous one.
            String imageName = UUID.randomUUID().toString() + ".jpg";
            outputFile = new File(path + '/' + imageName);
        }
        return outputFile;
    }

}
