/*
 * Wraps ZXing for QR codes. Decoding goes from a file path to a Bitmap, then to an ARGB pixel
 * array, then to a binarized image for the QR reader. Encoding draws a module matrix of at least
 * 256x256 into a Bitmap, can overlay a centred logo, and can save the result through
 * GraphicHelper. Decoders return an empty string when nothing is found, and encoders return null
 * when ZXing throws.
 */
package com.obsalin.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obsalin.core.GraphicHelper;

import java.util.Collections;

public class QRcodeHelper {

    /**
     * 二维码 图片  解析
     */
    public static String decode(String filepath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        // BitmapFactory returns null for a missing or undecodable file, which maps to the empty
        // string without calling the reader.
        return bitmap == null ? "" : decode(bitmap);
    }

    /**
     * 二维码 图片 解析
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so pixel (x, y) lands at index y*width + x in the packed ARGB
        // array.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer thresholds luminance into black and white block by block, which copes
        // with uneven lighting.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
        return decode(binaryBitmap);
    }

    /**
     * 二维码 解析
     */
    public static String decode(BinaryBitmap binaryBitmap) {
        String qrcodeResult = "";
        try {
            QRCodeReader qRCodeReader = new QRCodeReader();
            Result result = qRCodeReader.decode(binaryBitmap);
            qrcodeResult = result.getText();
        } catch (Exception e) {
            // Any failure, including ZXing's NotFoundException when no code is present, leaves the
            // empty result.
            e.printStackTrace();
        }
        return qrcodeResult;
    }

    /**
     * 二维码编码
     */
    public static Bitmap encode(String qrcode) {
        // Level L lets a reader recover about 7% of the modules and needs the fewest modules for
        // the data.
        return encode(qrcode, ErrorCorrectionLevel.L);
    }

    /**
     * 二维码编码，指定纠错级别
     */
    private static Bitmap encode(String qrcode, ErrorCorrectionLevel level) {
        Bitmap bitmap = null;
        try {
            QRCodeWriter qRCodeWriter = new QRCodeWriter();
            // 256 is the requested size. ZXing adds a quiet zone and returns a larger matrix when
            // the code needs more modules than fit.
            BitMatrix bitMatrix = qRCodeWriter.encode(qrcode, BarcodeFormat.QR_CODE, 256, 256,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 is enough for pure black and white and uses half the memory of ARGB_8888.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int posx = 0; posx < width; posx++)
                for (int posy = 0; posy < height; posy++)
                    bitmap.setPixel(posx, posy, bitMatrix.get(posx, posy) ? Color.BLACK : Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 二维码编码
     */
    public static void encode(String qrcode, String targetpath) {
        Bitmap bitmap = encode(qrcode);
        GraphicHelper.save(bitmap, targetpath);
    }

    /**
     * 有logo 编码
     */
    public static Bitmap encodeLogo(String qrcode, String logopath) {
        // Level H lets a reader rebuild up to 30% of the modules, enough for those under the logo.
        Bitmap bitmap = encode(qrcode, ErrorCorrectionLevel.H);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap logo = BitmapFactory.decodeFile(logopath);
        // Offsets centre the logo: a 60x60 logo on a 256x256 code is drawn at (98, 98).
        Canvas canvas = new Canvas(bitmap);
        // The logo is drawn in the centre at its own size, over the code modules, clear of the
        // finder patterns in three corners.
        canvas.drawBitmap(logo, (width - logo.getWidth()) / 2, (height - logo.getHeight()) / 2, null);
        return bitmap;
    }

    /**
     * 有logo 图片编码
     */
    public static void encodeLogo(String qrcode, String logopath, String targetpath) {
        Bitmap bitmap = encodeLogo(qrcode, logopath);
        GraphicHelper.save(bitmap, targetpath);
    }
}
