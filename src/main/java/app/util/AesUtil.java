/*
 * Decrypts Base64 text with AES under the static key and decodes the plaintext as UTF-8.
 */
package app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String key = "REPLACE_WITH_KEY";


    /**
     * 解密
     *
     * @param content
     *            待解密内容
     * @return 解密结果，失败时返回空字符串
     */
    public static String decrypt(String content) {
        try {
            byte[] byteContent = com.alibaba.fastjson.util.Base64.decodeFast(content);
            IvParameterSpec iv=new IvParameterSpec("1234567876543210".getBytes());
            // Key bytes use the platform default charset, and AES needs 16, 24 or 32 of them;
            // otherwise init throws and the empty string is returned.
            SecretKeySpec skeySpec=new SecretKeySpec(key.getBytes(),"AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,skeySpec);
            byte[] result = cipher.doFinal(byteContent);
            return new String(result,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
