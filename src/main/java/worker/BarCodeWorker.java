/*
 * Turns a string into a CODE_39 barcode image. The contents go to ZXing's MultiFormatWriter, with
 * a UTF-8 character-set hint only when a character is above 0xFF. The resulting bit matrix is then
 * painted pixel by pixel into an ARGB_8888 Bitmap. Every failure path returns null instead of
 * throwing to the caller.
 */
package worker;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class BarCodeWorker {

    private final static int BLACK = 0xFF000000;
    private final static int WHITE = 0xFFFFFFFF;

    /**
     * Returns null when the contents are null, when the writer rejects them or the format, or when
     * it throws WriterException.
     */
    public Bitmap BarcodeGenerate(String barCodeString, int width , int height){
        Bitmap barCodeImage = null;
        try {
            barCodeImage = encodeAsBitmap(barCodeString, BarcodeFormat.CODE_39, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return barCodeImage;
    }

    Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contentsToEncode, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The size is read back from the matrix because the writer may return dimensions other
        // than the ones requested.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: with width 4, the pixel at x=1, y=2 lands at index 2*4+1 = 9.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // setPixels uses width as the stride, which matches the row-major array filled above.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character beyond Latin-1 needs UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
