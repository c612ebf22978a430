/*
 * These tests log in as wujiu, open the mine tab and tap the photo to get the picker dialog, then
 * follow either the camera branch or the gallery branch. writePicture plays the other app's part
 * by writing a 40×40 solid-colour JPEG where the request expects it. answerAndReturn delivers
 * RESULT_OK while Main is paused, then resumes Main and expects the pending-picture message. The
 * camera test then polls the CircleImage until its centre pixel has the written colour, which
 * shows that the uploaded image came back from the service.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.CircleImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

// Job: a new profile photo from the camera or the gallery is uploaded and shown again from the service.
public class ProfilePhotoTest extends CardAppTestBase {
    /**
     * This is an opaque ARGB colour with red 0xE0, green 0xA0 and blue 0x30. The camera test
     * compares each channel separately against these values.
     */
    static final int PICTURE_COLOR = 0xFFE0A030;

    /** The picture that the camera or gallery app hands back: a solid colour, written to the file. */
    static void writePicture(File file) throws Exception {
        // Quality 100 keeps JPEG drift small, so every channel stays within the tolerance of 8
        // checked later.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PICTURE_COLOR);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static ActivityController<Main> openMineTab() {
        ActivityController<Main> main = show(Main.class, logIn(openLogin(), "wujiu", "246810"));
        ((ViewPager) main.get().findViewById(R.id.main_pages)).setCurrentItem(2);
        runUntil(() -> main.get().findViewById(R.id.min_photo) != null);
        return main;
    }

    /** Taps the photo, then the source in the picker; returns the intent that asks the other app for a picture. */
    static Intent choose(ActivityController<Main> main, int source) {
        tap(main.get(), R.id.min_photo);
        // The picker is the latest dialog, and source is the id of its camera or gallery entry.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** The other app answers and Main comes back: the picture is uploaded. */
    static void answerAndReturn(ActivityController<Main> main, Intent request, Intent result) {
        // Pausing first follows the usual order: Main is paused while the other app runs, and the
        // result arrives before onResume.
        main.pause();
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, result);
        main.resume();
        // The started screen carries the message in its "Msg" extra.
        assertEquals(main.get().getString(R.string.picture_is_pending), nextStarted(main.get()).getStringExtra("Msg"));
    }

    static int centre(Bitmap bitmap) {
        // The middle pixel is sampled; in a solid-colour picture, any pixel of the image holds the
        // written colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void photoFromTheCameraIsUploadedAndShownAgain() throws Exception {
        // Only the camera path needs the camera permission, so the gallery test does not grant it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Main> main = openMineTab();
        Intent camera = choose(main, R.id.picture_take_picker_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT carries the uri the camera should write to. The picture is written under
        // the external cache dir using that uri's last path segment as the file name.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), output.getLastPathSegment()));
        answerAndReturn(main, camera, null);

        // A further pause and resume lets Main refresh the tab before the photo is polled.
        main.pause().resume();
        CircleImage photo = main.get().findViewById(R.id.min_photo);
        int[] shown = new int[1];
        // The loop waits for a bitmap drawable whose centre red is within 8 of 0xE0. A non-bitmap
        // drawable, or a bitmap of another colour, keeps the loop going.
        runUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && Math.abs(Color.red(shown[0] = centre(((BitmapDrawable) photo.getDrawable()).getBitmap())) - 0xE0) < 8);
        assertEquals(0xE0, Color.red(shown[0]), 8);
        assertEquals(0xA0, Color.green(shown[0]), 8);
        assertEquals(0x30, Color.blue(shown[0]), 8);
    }

    @Test
    public void photoFromTheGalleryIsUploaded() throws Exception {
        ActivityController<Main> main = openMineTab();
        Intent gallery = choose(main, R.id.picture_take_picker_choose);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery's answer is a file uri carried as the data of the result intent.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writePicture(picked);
        answerAndReturn(main, gallery, new Intent().setData(Uri.fromFile(picked)));
    }
}
