/*
 * A gauge view. It draws a dial bitmap stretched to the view's size and a pointer bitmap rotated
 * about a configurable center. The constructor reads both drawables and their pixel sizes and
 * offsets from the MeterView styleable attributes. onDraw scales each bitmap once, caches it, then
 * draws the dial, moves the canvas to the rotation center, rotates it by angle and draws the
 * pointer at its offset. setPointerDegree sets angle and requests a redraw.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.obtezo.mazdacarassist.R;

public class MeterView extends ImageView{
	/**
	 * Added to every requested degree, so degree 0 draws the pointer at -30 degrees.
	 */
	static final int INIT_ANGLE = -30;
	Drawable background = null;
	Drawable pointer = null;
	
	/**
	 * Scaled copies made on the first successful draw and never rebuilt, so they keep the view
	 * size of that draw.
	 */
	Bitmap scaledBg = null;
	Bitmap scalePointer = null;
	//指针的高宽
	int pointerWidth = 0;
	int pointerHeight = 0;
	//旋转中心点与view原点坐标系的偏移量
	float rotateOffsetX = 0.0f;
	float rotateOffsetY = 0.0f;
	//指针图像坐标系与旋转中心点对应坐标系的偏移量
	float pointerOffsetX = 0.0f;
	float pointerOffsetY = 0.0f;
	int angle = INIT_ANGLE;
	
	Paint paint = null;
	
	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.MeterView);
			background = a.getDrawable(R.styleable.MeterView_dialPlate);
			pointer = a.getDrawable(R.styleable.MeterView_pointer);
			// getDimension returns pixels and defaults to 0. A pointer width or height of 0 makes
			// createScaledBitmap throw, which the catch below absorbs, so nothing is drawn.
			pointerOffsetX = a.getDimension(R.styleable.MeterView_pointerViewX, 0);
			pointerOffsetY = a.getDimension(R.styleable.MeterView_pointerViewY, 0);
			pointerWidth = (int) a.getDimension(R.styleable.MeterView_pointerWidth, 0);
			pointerHeight = (int) a.getDimension(R.styleable.MeterView_pointerHeight, 0);
			rotateOffsetX = a.getDimension(R.styleable.MeterView_rotateCenterViewX, 0);
			rotateOffsetY = a.getDimension(R.styleable.MeterView_rotateCenterViewY, 0);
			a.recycle();
			Log.d("draw", "px");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("draw", "meterview on draw");
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		// Without either attribute only the plain ImageView drawing from super.onDraw appears.
		if(background == null || pointer == null){
			Log.d("draw", "img == null,return");
			return ;
		}
		if(scaledBg == null){
			// The cast requires the dial attribute to be a bitmap drawable.
			Bitmap tempBg = ((BitmapDrawable) background).getBitmap();
			try {
				scaledBg = Bitmap.createScaledBitmap(tempBg, getWidth(),
						getHeight(), false);
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}
		// If scaling failed the field stays null; this draw is skipped and the next one tries
		// again.
		if(scaledBg == null){
			return ;
		}
		if(scalePointer == null){
			Bitmap tempPointer = ((BitmapDrawable) pointer).getBitmap();
			try {
				scalePointer = Bitmap.createScaledBitmap(tempPointer, pointerWidth, pointerHeight, false);
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}
		if(scalePointer == null){
			return ;
		}
		
		canvas.drawBitmap(scaledBg, 0, 0, paint);
		// Translating before rotating makes the pointer turn about the rotation center, and
		// pointerOffsetX/Y are measured in that rotated frame.
		canvas.translate(rotateOffsetX, rotateOffsetY);
        canvas.rotate(angle);
		canvas.drawBitmap(scalePointer, pointerOffsetX, pointerOffsetY, paint);
		canvas.translate(-rotateOffsetX, -rotateOffsetY);
	}

	public void setPointerDegree(int degree){
		// Example: degree 90 gives angle 60; invalidate schedules onDraw, which uses the new
		// angle.
		angle = degree + INIT_ANGLE;
		invalidate();
	}
	
}
