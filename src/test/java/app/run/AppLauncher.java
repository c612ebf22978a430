package app.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmenix.dao.DataAccess;
import com.sollator.jxing.ScannerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.util.AppUtils;
import stub.camera.CameraStandIn;
import stub.card.CardServer;
import stub.device.BleDevice;
import stub.utility.UtilityServer;

/**
 * The start command (mvn -Prun): starts the stand-in server on loopback, points the app's server address at it,
 * lets Robolectric create the Application and start the launcher activity (or -Dapp.activity with -Dapp.extras=k=v,...),
 * follows the screens the app opens (by itself, or after -Dapp.type/-Dapp.tap), and for each prints its view tree
 * and writes a PNG of it. -Dapp.devices places the utility stand-in's seeded Bluetooth devices in range.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppLauncher {
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        CardServer server = CardServer.start(0);
        DataAccess.saveServerAddress(server.baseUrl());
        // the utility module's REST stand-in beside it
        UtilityServer utility = UtilityServer.start(0);
        AppUtils.baseUrl = utility.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // a device has an Android ID; Robolectric's settings start without one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a41d07b3e88");
        String name = System.getProperty("app.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // a host that opens the utility module for a card account (extra accNum) stores that account's user first
        String hostUser = utility.hostLogin(intent.getStringExtra("accNum"));
        if (hostUser != null) app.getSharedPreferences("adminInfo", 0).edit().putString("user_info", hostUser).commit();
        // -Dapp.devices=id,...: the utility stand-in's seeded devices in range, Bluetooth on, location allowed and on
        String devices = System.getProperty("app.devices", "");
        if (!devices.isEmpty()) {
            for (String id : devices.split(","))
                new BleDevice(utility.seededDevice(id).get("mac"), Integer.parseInt(utility.seededDevice(id).get("type")),
                        Integer.parseInt(utility.seededDevice(id).get("prjId")), Integer.parseInt(id), utility::deviceRecord);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        String tap = System.getProperty("app.tap", "");
        // -Dapp.scan=code: the camera (a device, not here) shows that code to the first screen with a scanner view
        String scan = System.getProperty("app.scan", "");
        if (!scan.isEmpty()) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        String qr = System.getProperty("app.qr", "");
        if (!qr.isEmpty()) {   // -Dapp.qr: the code the camera sees, order:<device>:<cents>, device:<num>, user:<AccNum>, reader:<num>, or text
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            String[] q = qr.split(":");
            CameraStandIn.show(q[0].equals("order") ? server.orderCode(q[1], q[2]) : q[0].equals("device") ? server.deviceCode(q[1])
                    : q[0].equals("user") ? server.userCode(q[1]) : q[0].equals("reader") ? server.readerCode(q[1]) : qr);
        }
        for (int screen = 0, screens = 6 + tap.split(",").length; screen < screens && intent != null; screen++) {
            if (intent.getComponent() == null) {   // handed to another app (a viewer, the installer)
                System.out.println("== started " + intent);
                break;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = settle(activity);
            int tapId = activity.getResources().getIdentifier(tap.split(",")[0], "id", activity.getPackageName());
            View target = tapId == 0 ? null : shown(activity.getWindow().getDecorView(), tapId);
            if (intent == null && target != null) {
                // -Dapp.type=id=text,... and -Dapp.tap=id: a user's typing and tap on the first screen that has that view
                for (String pair : System.getProperty("app.type", "").split(",")) {
                    int eq = pair.indexOf('=');
                    View field = eq < 0 ? null : activity.findViewById(
                            activity.getResources().getIdentifier(pair.substring(0, eq), "id", activity.getPackageName()));
                    if (field instanceof TextView) ((TextView) field).setText(pair.substring(eq + 1));
                }
                // -Dapp.tap=id,id2,...: the next tap on the next screen that has that view; a touch reaches the view
                // or the clickable row around it
                while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                target.performClick();
                tap = tap.indexOf(',') < 0 ? "" : tap.substring(tap.indexOf(',') + 1);
                intent = settle(activity);
            }
            View scanner = activity.findViewById(activity.getResources().getIdentifier("capture_preview", "id", activity.getPackageName()));
            if (intent == null && scanner instanceof ScannerView && !scan.isEmpty() && ((ScannerView) scanner).decode(frameOf(scan))) {
                scan = "";
                intent = settle(activity);
            }
            show(activity);
        }
        server.stop();
        utility.stop();
    }

    /** A camera frame that shows the text as a QR code. */
    public static Bitmap frameOf(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return frame;
    }

    /** Runs the main looper at the pace of real time until the activity starts another, or 6 s pass. */
    private static Intent settle(Activity activity) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 6000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The first view with the id that the user can see. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root, "");
        File dir = new File(System.getProperty("app.screenshots", "target/screenshots"));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generatedId) {
            id = " #" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
