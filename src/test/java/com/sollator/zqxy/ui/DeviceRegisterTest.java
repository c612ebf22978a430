package com.sollator.zqxy.ui;

import static com.sollator.zqxy.ui.DeviceNumberTest.openAdmin;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.zqxy.ui.admin.AdminCaptureActivity;
import com.sollator.zqxy.ui.admin.BluetoothDeviceRegisterActivity;

import org.junit.Test;

import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z14: register devices. An operator finds a device of the maker's stock over Bluetooth, registers it to its project,
// sees the service's record of it and tries it; by QR code, an unknown device is refused and a known one updated.
public class DeviceRegisterTest extends DeviceTestBase {
    @Test
    public void operatorRegistersAFoundDeviceAndTriesIt() {
        new BleDevice("C4:10:00:00:00:21", 4, 0, 21, utility::deviceRecord);
        BluetoothDeviceRegisterActivity screen = open(nextStarted(openAdmin("90001", ViewIds.bluetooth_device_register_layout)),
                BluetoothDeviceRegisterActivity.class);
        ListView list = screen.findViewById(app.drawable.R.id.device_list);
        runUntil(() -> list.getCount() > 0);
        assertEquals("新设备", ((TextView) row(list).findViewById(ViewIds.name_txt)).getText().toString());
        assertEquals(View.GONE, row(list).findViewById(ViewIds.water_btn).getVisibility());

        row(list).findViewById(ViewIds.bind_btn).performClick();
        assertDialogShows("登记成功：洗澡 浴室04（1号楼-1单元-3层-浴室04）");
        View registered = row(list);
        assertEquals("洗澡 浴室04|MAC：C4:10:00:00:00:21|更新|用水|", texts(registered));
        assertEquals(View.VISIBLE, registered.findViewById(ViewIds.water_btn).getVisibility());

        registered.findViewById(ViewIds.water_btn).performClick();
        assertState(open(nextStarted(screen), AirUsingActivity.class), "开始洗澡");   // connected, the device read: ready to run
    }

    @Test
    public void scannedCodeOfAnUnknownDeviceIsRefused() throws Exception {
        AdminCaptureActivity capture = open(nextStarted(openAdmin("90001", ViewIds.scan_device_register_layout)), AdminCaptureActivity.class);
        scan(capture, "C4:10:00:00:00:99");
        assertDialogShows("设备不存在，请核对设备上的二维码");
        tapDialog("确定");
        capture.finish();
        scan(open(nextStarted(openAdmin("90001", ViewIds.scan_device_register_layout)), AdminCaptureActivity.class), "C4:10:00:00:00:11");
        assertDialogShows("登记成功：洗澡 浴室03（1号楼-1单元-3层-浴室03）");
    }

    private static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }
}
