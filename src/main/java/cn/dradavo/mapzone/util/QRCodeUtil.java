/*
 * Renders text as a QR code bitmap, can scale a logo into its centre, and writes the result to a
 * JPEG file, returning whether the file was written.
 */
package cn.dradavo.mapzone.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

	/**
	 * 生成二维码图片
	 * @param url 需要生成二维码的连接
	 * @param width   宽度
	 * @param height  高度
	 * @param mBitmap logo图标（如果为空的话，就生成普通二维码）
	 * @param outPath  生成二维码图片的路径
	 */
	public static boolean createQRImage(String url, int width, int height, android.graphics.Bitmap mBitmap, String outPath) {
		if(url == null || "".equals(url)){
			return false;
		}
		try {
			// UTF-8 lets non-ASCII text be encoded, and level H is ZXing's highest error
			// correction, leaving the most redundancy for a logo covering the centre.
			Map<EncodeHintType, Object> hintsMap = new HashMap<>();
			hintsMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hintsMap);

			// Row-major pixels, opaque black for set modules and opaque white otherwise; with
			// width 200, x 5 and y 2 land at index 405.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}

			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			// 如果需要加图标，添加图标
			if (mBitmap != null) {
				bitmap = addLogo(bitmap, mBitmap);
			}

			// addLogo returns null when drawing fails, and that is reported as false.
			if (bitmap == null) return false;

			try (FileOutputStream outputStream = new FileOutputStream(outPath)) {
				// The bitmap is saved as a JPEG at quality 100, and try-with-resources closes the
				// stream on every path.
				return bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, outputStream);
			}
		} catch (WriterException | IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 在二维码中间添加Logo图案
	 */
	private static android.graphics.Bitmap addLogo(android.graphics.Bitmap src, android.graphics.Bitmap logo) {
		if (src == null) {
			return null;
		}
		if (logo == null) {
			return src;
		}

		//获取图片的宽高
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}

		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}

		//logo大小为二维码整体大小的1/5
		float scaleFactory = srcWidth * 1.0f / 5 / logoWidth;
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(srcWidth, srcHeight, android.graphics.Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			// Scaling pivots on the centre, and the logo is placed centred in unscaled
			// coordinates, so it stays centred after scaling.
			canvas.scale(scaleFactory, scaleFactory, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}

		return bitmap;
	}
}
