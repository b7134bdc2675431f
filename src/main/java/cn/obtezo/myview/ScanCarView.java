/*
 * An ImageView that paints a scanner bar sliding down and back over its image while scanning is
 * on. The constructor reads the bar drawable, travel range and bar height from layout attributes
 * and builds an endlessly reversing 1500 ms animator from 0 to the range. onDraw scales the bar
 * bitmap on first use and offsets it by the animator's current value. setScanning starts or ends
 * that animator.
 */
package cn.obtezo.myview;

import android.animation.ValueAnimator;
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

public class ScanCarView extends ImageView{
	/**
	 * Travel distance in pixels, since getDimension converts units such as dp into pixels.
	 */
	float 	maxRange = 250;	//The maximum range used to scan
	float 	scannerHeight = 50;
	Paint	paint = null;
	Context context;
	
	ValueAnimator 		animator;

	Drawable 	scanner;
	Bitmap bmScanner;
    	
	public ScanCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray mTypeArray = null;
		try {
			mTypeArray = context.obtainStyledAttributes(attrs,
					R.styleable.ScancarView);
			// Attribute indices within the ScancarView styleable
			scanner = mTypeArray.getDrawable(2);
			maxRange = mTypeArray.getDimension(0, 250);
			scannerHeight = mTypeArray.getDimension(1, 50);
			mTypeArray.recycle();
			Log.d("draw", "px");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		
		// Built only after the attributes are read, so the travel matches the configured range.
		animator = ValueAnimator.ofFloat(0,maxRange);
		animator.setDuration(1500);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(paint == null){
			paint = new Paint();
		}
		// Scaled once, on the first draw, when getWidth is known; the cast requires a
		// BitmapDrawable.
		if (bmScanner == null) {
			if(scanner!=null){
				Bitmap bm = ((BitmapDrawable) scanner).getBitmap();
				try {
					bmScanner = Bitmap.createScaledBitmap(bm, this.getWidth(),
							(int) scannerHeight, false);
				} catch (Exception e) {
					e.printStackTrace();
					System.gc();
				}
			}
		}
		if(animator.isRunning()){
			// Moving the canvas down by the animated value lets the bitmap be drawn at 0,0 yet
			// appear at the bar's current offset.
			canvas.translate(0, (Float)(animator.getAnimatedValue()));
			if (bmScanner != null) {
				canvas.drawBitmap(bmScanner,0, 0, paint);
			}
			// The animator has no update listener, so this per-frame redraw is what keeps the bar
			// moving; once it stops running, the loop ends.
			invalidate();
		}
	}
	
	/**
	 * 1 starts scanning; any other value ends the animator and redraws without the bar.
	 */
	public void setScanning(int state){
		if(state == 1){
			animator.start();
			invalidate();
		}else{
			animator.end();
			invalidate();
		}
	}

}
