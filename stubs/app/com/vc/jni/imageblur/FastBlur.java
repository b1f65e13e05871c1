package com.vc.jni.imageblur;

import android.graphics.Bitmap;

/**
 * Stand-in for the native blur library, which is not to be had here: the same call, done in Java
 * with a box blur, horizontal then vertical pass.
 */
public class FastBlur {

	/**
	 * Returns a blurred bitmap of the same size; with reuse set, a mutable source is blurred in
	 * place.
	 */
	public static Bitmap doBlurJniBitMap(Bitmap source, int radius, boolean reuse) {
		Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = blur(blur(pixels, w, h, radius), h, w, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs each row of a w x h image and returns the result transposed (h x w). */
	private static int[] blur(int[] in, int w, int h, int radius) {
		int[] out = new int[w * h];
		int r = Math.min(radius, w - 1);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0;
				int from = Math.max(0, x - r), to = Math.min(w - 1, x + r);
				for (int i = from; i <= to; i++) {
					int c = in[y * w + i];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = to - from + 1;
				out[x * h + y] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
