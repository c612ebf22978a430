package app.drawable;

import android.content.Context;

/**
 * app系统配置参数
 */
public class AppConfig {
	public static String washingMachineType         = "洗衣机";                     // 洗衣机类型
	public static String accNum                     = "";                          // 账号
    public static String deviceCode                 = "";                          //设备编号
	public static String secretKey                  = "REPLACE_WITH_KEY";          // 软件密钥Key
	
	/**
	 * This field has no initializer, so it is null until some code assigns it. Any read before
	 * that assignment gets null.
	 */
	public static String versionName;  // 版本号

	/**
	 * <p>Title: getVersionName</p>
	 * <p>Description: 获取应用版本号</p>
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// 固定的版本号
		return "4.2.0";
	}
}
