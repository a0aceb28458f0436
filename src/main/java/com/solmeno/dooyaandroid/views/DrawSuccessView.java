/*
 * Animates a stroked circle that fills in counterclockwise, then draws a check mark or a cross
 * inside it. setProgress sets a target percent that onDraw chases two points per frame, and
 * setFigure picks which figure is drawn once the circle reaches 100. Each onDraw reposts itself
 * every 10 ms until the second stroke passes maxLineIncrement, so once drawn the view keeps
 * animating by itself. All geometry comes from totalWidth, which init reads, so totalWidth must be
 * set before init runs.
 */
package com.solmeno.dooyaandroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.utils.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawSuccessView extends View{
	
	private boolean isSuccess = false;
	/**
	 * Target percent from setProgress; progress below is the value actually drawn and only moves
	 * toward it.
	 */
	private int mProgress = 0;

	private int progress = 0;
	/**
	 * Extra pixels added to step when growing figure strokes, so each stroke grows 5 px per frame.
	 */
	int fast = 3;
	private int line1X = 0;
	private int line1Y = 0;
	private int line2X = 0;
	private int line2Y = 0;

	
	int center;
	int checkStartX;
	int line1StartX;
	int lineStartY;
	int line2StartX;
	Paint paint;
	RectF rectF;
	int step = 2;
	int radius;
	private int lineThick = 4;
	/**
	 * Makes the second check stroke copy the first stroke's end point once, on the first frame it
	 * appears.
	 */
	boolean secLineInited = false;
	float totalWidth;
	int maxLineIncrement;
	
	/**
	 * totalWidth stays 0 here, so init derives every coordinate from a zero width.
	 */
	public DrawSuccessView(Context context) {
		super(context);
		init();
	}
	/**
	 * Only this constructor reads a size, so the view gets its geometry only when inflated from
	 * XML. layout_width must start with digits: "60dp" gives 60, "48.5dp" gives only 48.
	 */
	public DrawSuccessView(Context context, AttributeSet attrs) {
		super(context,attrs);
        // size is taken from the numeric part of android:layout_width (in dp)
        Pattern p = Pattern.compile("\\d*");
        Matcher m = p.matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
        if(m.find()){
        	 totalWidth =Float.valueOf(m.group());
        }
        totalWidth = DisplayUtils.dp2px(context, totalWidth);
        // Equals the gap between line2StartX and line1StartX (center plus and minus width/5), so
        // each cross stroke spans it; a 120 px width gives 48.
        maxLineIncrement= (int) ((totalWidth)* 2 / 5);
		 init();
	}
	public DrawSuccessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	void init(){
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.color_red_other));
		paint.setStrokeWidth(lineThick);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		center = (int) (totalWidth/2);
		// Subtracting lineThick keeps the stroke inside the view: with 120 px, center is 60,
		// radius 56, and the figures start 24 px either side of center, at 36 and 84.
		radius = (int) (totalWidth/2) - lineThick;
		checkStartX = (int) (center - totalWidth / 5);
		line1StartX = (int) (center + totalWidth / 5);
		lineStartY = (int) (center - totalWidth / 5);
		line2StartX = (int) (center - totalWidth / 5);
		rectF = new RectF(center - radius , center - radius, center + radius, center+ radius);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc stalls whenever drawn progress has passed the target, and steps of 2 from 0 land
		// exactly on 100.
		if(progress < 100 && progress <= mProgress){
			progress += step;
		}
		// A negative sweep runs counterclockwise from 235 degrees; integer math, so progress 50
		// gives -180.
		canvas.drawArc(rectF, 235, (-360)*progress/100, false, paint);
		
		if(progress >= 100){
			if(isSuccess){
				// The first check stroke grows down-right until it reaches radius/3; with radius
				// 56 the limit is 18, so it stops at 20 after four frames.
				if(line1X < radius/3){
					line1X += step + fast;
					line1Y += step + fast;
				}
				canvas.drawLine(checkStartX, center,checkStartX + line1X, center + line1Y,
						paint);
				if(line1X >= radius/3){
					if(secLineInited == false){
						line2X = line1X;
						line2Y = line1Y;
						secLineInited = true;
					}
					line2X += step + fast;
					line2Y -= step + fast;
					// Starts at the first stroke's end, pulled back half a line width so the joint
					// closes, and rises to the right.
					canvas.drawLine(checkStartX+line1X -lineThick/2  , center + line1Y, checkStartX+line2X, center + line2Y,
							paint);
				}
			}else {
				
				// Cross: the first stroke runs down-left from the right side, the second
				// down-right from the left side, both starting at lineStartY.
				if(line1X < maxLineIncrement){
					line1X += step + fast;
					line1Y += step + fast;
				}
				canvas.drawLine(line1StartX, lineStartY, line1StartX - line1X, lineStartY + line1Y,
						paint);
				if(line1X >= maxLineIncrement){
					line2X += step + fast;
					line2Y += step + fast;
					
					
					canvas.drawLine(line2StartX, lineStartY, line2StartX  + line2X, lineStartY + line2Y,
							paint);
					
					
				}
			}
		}
		
		// Both figures grow line2X, so redrawing stops only after the second stroke passes
		// maxLineIncrement; until progress hits 100 line2X is 0 and redraws continue.
		if( line2X > maxLineIncrement ){
			
		}else {
			this.postInvalidateDelayed(10);
		}
		
	}
	
	public void setProgress(int progress) {
		mProgress =progress;
	}
	public void setFigure(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

}
