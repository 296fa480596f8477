/*
 * Circular progress arc for pull-to-refresh. While the user drags, setDragHeight first grows the
 * arc's sweep up to 320 degrees and then turns its start angle. startLoading spins the whole view
 * with an endless one-second RotateAnimation, and stopLoading schedules a reset that clears the
 * animation and empties the arc 400 ms later. isStart ties these together: drags are ignored while
 * loading, and attach or detach restart or stop the spin.
 */
package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zenbefen.android.main.util.Util;

public class ProgressView extends View{
	
	private int color = Color.RED;
	
	private int angle = 320;
	
	private int startAngle = 0;
	
	private int strokeWidth =  Util.toDip(2) ;
	
	private boolean isStart = false;
	
	
	/**
	 * Message 0 is the delayed reset from stopLoading. setDragHeight and setColor remove it so a
	 * new drag or color is not wiped.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			clearAnimation();
			startAngle = 0;
			angle = 0;
			invalidate();
		}
	};

	private Paint paint = new Paint();
	
	private RotateAnimation animation;
	
	public ProgressView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		
		animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(1000);
	}
	
	public void setColor(int color){
		// A pending reset is cancelled only while loading, so the arc still clears after
		// stopLoading().
		if(isStart)
			handler.removeMessages(0);
		this.color = color;
		invalidate();
	}
	
	/**
	 * Example, if Util.toDip(20) gave 40 and refreshHeight were 140: dragRange is 100. A height of
	 * 90 gives dragged 50 and angle 50*320/100 = 160. A height of 170 gives dragged 130, so the
	 * arc stays at 320 and its start turns to 30.
	 */
	public void setDragHeight(int height,int refreshHeight){
		if(!isStart){
			this.clearAnimation();
			int cache = Util.toDip(20);
			int dragRange = refreshHeight - cache;
			int dragged = height > cache ? height - cache : 0;
			
			handler.removeMessages(0);
			if(dragged < dragRange){
				angle = dragged*320/dragRange;
			}else{
				angle = 320;
				startAngle = dragged - dragRange;
			}
			invalidate();
			
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		paint.setColor(color);
		// Uses the width for both sides, drawing in a square inset by 10 on each edge.
		RectF oval = new RectF(10,10,width - 10,width - 10);
		canvas.drawArc(oval, startAngle, angle, false, paint);
	}

	public synchronized void startLoading(){
		startAnimation(animation);
		angle = 320;
		isStart = true;
	}
	
	/**
	 * The arc keeps spinning until the reset message runs 400 ms later. isStart is cleared now, so
	 * drags are accepted straight away.
	 */
	public synchronized void stopLoading(){
		handler.sendEmptyMessageDelayed(0, 400);
		isStart = false;
	}
	
	/**
	 * A view detached mid-load loses its animation, so it is restarted here while isStart is still
	 * set.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isStart){
			startAnimation(animation);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(isStart){
			clearAnimation();
		}
	}
}
