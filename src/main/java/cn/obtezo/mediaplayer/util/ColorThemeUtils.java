/*
 * Static bitmap helpers for skinning: cropping to a circle, rasterising any Drawable, and tinting
 * a drawable over a background. Each returns a new ARGB_8888 bitmap, except that drawableToBitmap
 * hands back a BitmapDrawable's own bitmap.
 */
package cn.obtezo.mediaplayer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ColorThemeUtils {

	/**
	 * Crops the bitmap to the largest centred circle; the corners are transparent.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first so that its alpha becomes the mask; SRC_IN on the next draw
		// keeps source pixels only where the circle is opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square source window: for a 200x100 bitmap, size is 100, left is 50 and top
		// is 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Returns null for a null drawable. A drawable without a size is drawn at 1x1.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Returns the drawable's own bitmap, not a copy, so drawing on the result also changes
		// what the drawable shows.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colour and shape drawables report -1 as their intrinsic size; clamping to 1 keeps
		// createBitmap from throwing on a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws the force drawable, tinted with color, over a copy of the background bitmap.
	 */
	public static Bitmap colorChange(Bitmap background, Drawable force, int color) {
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// mutate() keeps the colour filter from reaching other drawables that share this one's
		// constant state.
		Drawable layer = force.mutate();
		// SRC_IN replaces each pixel's colour with color but keeps the drawable's alpha, so only
		// its shape is tinted.
		layer.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		layer.setBounds(0, 0, result.getWidth(), result.getHeight());
		layer.draw(canvas);
		return result;
	}
}
