package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollator.jxing.ScannerView;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.ble.core.BluetoothManager;
import app.ble.core.protocol.BluetoothUtil;
import app.drawable.ViewIds;
import blelib.command.BleUtils;
import app.util.AppUtils;
import stub.device.BleDevice;
import stub.utility.UtilityServer;

/** The module's device jobs: Bluetooth on, location allowed and on, a fresh connection per test, devices as stand-ins. */
public abstract class DeviceTestBase extends UtilityTestBase {
    @Before
    public void bluetoothOnAndNewConnection() throws ReflectiveOperationException {
        // a new process: no connection yet, no screen listening to the devices
        for (Field f : new Field[]{BluetoothManager.class.getDeclaredField("instance"),
                BluetoothUtil.class.getDeclaredField("listener"), BleUtils.class.getDeclaredField("listener")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        freshService();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A service whose accounts hold what the data file gives, for this test and the ones after it. */
    @After
    public void freshService() {
        utility.stop();
        utility = UtilityServer.start(0);
        AppUtils.baseUrl = utility.baseUrl();
    }

    /** A device of the stand-in's data, in range, its records going to the stand-in. */
    protected static BleDevice device(int id, int type) {
        return new BleDevice(String.format("C4:10:00:00:00:%02d", id), type, 101, id, utility::deviceRecord);
    }

    /** The camera sees the code: a frame with it goes to the scanner view. */
    protected static void scan(CaptureActivity capture, String code) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        ((ScannerView) capture.findViewById(ViewIds.capture_preview)).decode(frame);
    }

    /** Waits until the screen's connection text reads the text. */
    protected static void assertState(android.app.Activity screen, String text) {
        TextView state = screen.findViewById(ViewIds.device_connect_state_txt);
        runUntil(() -> text.contentEquals(state.getText()));
        assertEquals(text, state.getText().toString());
    }

    /** Time passes at the device. */
    protected static void minutes(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    /** The user's cash and gift in the stand-in's account. */
    protected static double[] balance(String accNum) {
        JsonObject u = new Gson().fromJson(utility.hostLogin(accNum), JsonObject.class);
        return new double[]{u.get("cashMoney").getAsDouble(), u.get("giveMoney").getAsDouble()};
    }

    /** The user's consumption bills, newest first, as the service lists them (personBillList, RecTypeID 3). */
    protected static JsonArray consumeBills(String accNum) {
        JsonObject u = new Gson().fromJson(utility.hostLogin(accNum), JsonObject.class);
        String phone = u.get("phone").getAsString();
        String query = "secretToken=REPLACE_WITH_KEY&loginCode=" + phone + "," + u.get("loginCode").getAsString() + "&TelPhone=" + phone
                + "&PrjID=" + u.get("projectId").getAsInt() + "&BeginDT=2017-01-01+12:00&EndDT=2099-01-01+00:00&CurNum=1&RecTypeID=3";
        try (InputStream in = new URL(utility.baseUrl() + "personBillList?" + query).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("list");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
