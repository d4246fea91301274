/*
 * Hashes UTF-8 text with MD5, writes the digest as 32 lowercase hex characters, and returns the
 * middle 16 as a short signature.
 */
package cyou.mrd.sdk.util;

import java.security.MessageDigest;

public class SignUtil {


    public static String createSign(String data) throws Exception {
        StringBuffer sb = new StringBuffer();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data.getBytes("UTF-8"));
        byte bs[] = md.digest();
        for (int i = 0; i < bs.length; i++) {
            int v = bs[i] & 0xff; // 与0xFF 相当于取 bs[i]的后8位
            // Writes the high nibble then the low one, e.g. byte 0xAB gives v=171, so 'a' then
            // 'b'.
            sb.append((char) (v >>> 4 < 10 ? '0' + (v >>> 4) : 'a' + ((v >>> 4) - 10)));
            sb.append((char) ((v & 15) < 10 ? '0' + (v & 15) : 'a' + ((v & 15) - 10)));
        }
        // 返回16位长度 不带掺slat的值
        return sb.toString().substring(8, 24);
    }


}
