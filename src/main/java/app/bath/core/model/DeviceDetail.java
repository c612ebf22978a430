package app.bath.core.model;

/** 设备详情. */
public class DeviceDetail {
}
