/*
 * Produces lowercase hex MD5 digests of strings, and an MD5 signature over a string map built from
 * its sorted key-value pairs plus a fixed suffix.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

	/**
	 * MD5安全编码类
	 *
	 */
	public class Md5Util {

		// 检查当前环境是否支持MD5
		static {
			try {
				MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				System.err.println(Md5Util.class.getName() + "初始化失败，MessageDigest不支持MD5Util。");
				e.printStackTrace();
			}
		}

		/**
		 * 对字符串进行MD5编码
		 *
		 * @param s
		 */
		public static String md5(String s) {

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(s.getBytes());
				byte b[] = md.digest();
				int i;
				StringBuffer buf = new StringBuffer("");
				for (int offset = 0; offset < b.length; offset++) {
					// Bytes are signed, so negatives are shifted into 0..255 and values below 16
					// get a leading zero. For example, byte -1 gives "ff" and byte 5 gives "05",
					// so the output is always 32 characters.
					i = b[offset];
					if (i < 0)
						i += 256;
					if (i < 16)
						buf.append("0");
					buf.append(Integer.toHexString(i));
				}
				return buf.toString();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			return null;
		}

		/***
		 * 对Map内所有value作sign加密（加密前为对key-value 按照字典key的升序排序，
		 * 如果value为空则不参与sign加密）
		 * @param map 需要加密对象
		 * @return
		 */
		public static String sign(Map<String, String> map) {
			List<String> keys = new ArrayList<String>(map.keySet());
			// key排序
			Collections.sort(keys);

			StringBuffer authInfo = new StringBuffer();
			for (String key : keys) {
				// A null value adds its key followed by nothing; for example, {b=2, a=1} gives
				// "a1b2" before the suffix.
				authInfo.append(key).append(map.get(key) == null ? "" : map.get(key));
			}
			authInfo.append("sign-placeholder=");
			String sign = null;
			try {
				sign = md5(authInfo.toString().trim());
			}catch (Exception e){
			}
				return sign;
		}
	}
