/*
 * Helpers for remote-desktop frames. unGzip turns a gzip-wrapped image into a Bitmap, and
 * getByteString renders bytes as uppercase hexadecimal ASCII. ShareDesktopExample builds its frame
 * in exactly the form unGzip expects: a PNG inside gzip.
 */
package cube.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cube.utils.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * 远程桌面画面的解码工具。
 */
public class RemoteViewUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 解压 gzip 数据并解码为图像；数据不是图像时返回 null。
     */
    public static Bitmap unGzip(byte[] data) {
        // Data that is not gzip, or is cut short, throws IOException, which is logged and turned
        // into null. Gzip data that is not an image also yields null, because decodeByteArray
        // returns null for it.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop once all decompressed
            // bytes are collected.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            byte[] image = out.toByteArray();
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * 以大写十六进制数字表示各字节，例如 00 B0 2A 01 得到 "00B02A01" 的字节。
     */
    public static byte[] getByteString(byte[] bytes) {
        char[] digits = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask keeps only the high nibble.
            // For example, (byte) 0xB0 is -80; -80 >> 4 is -5, and -5 & 0x0F is 11, which gives
            // 'B'.
            digits[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            digits[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(digits).getBytes(StandardCharsets.US_ASCII);
    }
}
