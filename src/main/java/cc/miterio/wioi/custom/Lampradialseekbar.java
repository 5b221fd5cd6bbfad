/*
 * Draws a circular dial: a background image scaled to a width-by-width square, a teal arc sweeping
 * clockwise from twelve o'clock by the current angle, and a white knob at the arc's end. Touches
 * on the outer ring are turned by getAngleABC into a clockwise angle of 0 to 359 measured from the
 * top, stored in the shared angle field, passed to the listener and redrawn. Touches near the
 * centre are declined. onDraw recomputes the geometry fields from the width, and the hit test
 * reads mxcenter from them.
 */
package cc.miterio.wioi.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.util.PhoneTool;

public class Lampradialseekbar extends View {
	/**
	 * Set to the view width in onDraw and passed as both centre arguments of the hit test; it
	 * stays 0 until the first draw.
	 */
	private int mxcenter;
	private int mycenter;
	private int center;
	private int innercenter;
	private Paint paint = new Paint();
	private Paint circlepaint ;
	/**
	 * Sweep in degrees, clockwise from the top; written by touches and setangle, read by onDraw.
	 */
	private int angle = 0;
	private float XX;
	private float YY;
	private float endXX;
	private float endYY;
	private float littlex;
	private float littley;
	/**
	 * Arc stroke width and knob radius, 6% of half the width.
	 */
	private int rr;
	private OnLampOnIntensityChangedListener LampIntensitylistener;
	private double mprogress;
	private Bitmap bitmap;
	private int phonewidth;

	public void setOnLampOnIntensityChangedListener(
			OnLampOnIntensityChangedListener LampIntensitylistener) {
		this.LampIntensitylistener = LampIntensitylistener;
	}

	public interface OnLampOnIntensityChangedListener {
		public void onLampIntensityChange(int newprog);
	}

	public Lampradialseekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(2, 194, 145));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		circlepaint = new Paint();
		circlepaint.setColor(Color.WHITE);
		circlepaint.setStyle(Paint.Style.FILL);
		circlepaint.setAntiAlias(true);
		circlepaint.setStrokeWidth(5);
		// The cast requires the view to be created with an Activity context; any other Context
		// throws ClassCastException here.
		phonewidth=PhoneTool.getViewWandH((Activity) context)[0];
		bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.lampbg);
	}

	/**
	 * Turns a radius and an angle measured clockwise from straight up into offsets from the
	 * centre, x = r·sin and y = r·cos, so callers subtract YY because screen y grows downward; the
	 * two methods below use the same formula for their own fields.
	 */
	private void getXY(Float rr, int angle) {

		double x1 = rr * Math.sin(Math.toRadians(angle * 1));
		double y1 = rr * Math.cos(Math.toRadians(angle * 1));
		XX = (float) x1;
		YY = (float) y1;
	}

	private void getendXY(Float rr, int angle) {

		double x1 = rr * Math.sin(Math.toRadians(angle * 1));
		double y1 = rr * Math.cos(Math.toRadians(angle * 1));
		endXX = (float) x1;
		endYY = (float) y1;
	}

	private void getlittleXY(Float rr, int angle) {

		double x1 = rr * Math.sin(Math.toRadians(angle * 1));
		double y1 = rr * Math.cos(Math.toRadians(angle * 1));
		littlex = (float) x1;
		littley = (float) y1;
	}

	/**
	 * postInvalidate lets this be called from any thread.
	 */
	public void setPorgress(double d) {
		mprogress = d;
		postInvalidate();
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches close to the centre make this return false, so they pass to other handlers.
		if (!Isnottouchcenter(event.getX(), event.getY(), mxcenter,
				mxcenter)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				angle = getAngleABC(new Point(this.getWidth() / 2, 0),
						new Point(this.getWidth() / 2, this.getHeight() / 2),
						new Point((int) event.getX(), (int) event.getY()));
				Log.e("ACTION_DOWN", "ACTION_DOWN" + String.valueOf(angle));
				break;
			case MotionEvent.ACTION_UP:
				angle = getAngleABC(new Point(this.getWidth() / 2, 0),
						new Point(this.getWidth() / 2, this.getHeight() / 2),
						new Point((int) event.getX(), (int) event.getY()));

				Log.e("ACTION_UP", "ACTION_UP" + String.valueOf(angle));
				break;
			case MotionEvent.ACTION_MOVE:
				angle = getAngleABC(new Point(this.getWidth() / 2, 0),
						new Point(this.getWidth() / 2, this.getHeight() / 2),
						new Point((int) event.getX(), (int) event.getY()));
				Log.e("ACTION_MOVE", "ACTION_MOVE" + String.valueOf(angle));
				break;
			default:
				break;
			}
			// Called for every handled event, whatever the action; the listener must be set before
			// the first ring touch, or this call throws NullPointerException.
			LampIntensitylistener.onLampIntensityChange(angle);
			invalidate();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mxcenter = this.getWidth();
		mycenter = this.getWidth();
		center = this.getWidth() / 2;
		rr = (int) (center * 0.06);
		paint.setStrokeWidth(rr);
		innercenter = (int) (0.8 * center);
		

		// The field is replaced by the scaled copy, so later draws rescale the previous result
		// rather than the decoded resource.
		bitmap=Bitmap.createScaledBitmap(bitmap,mxcenter,mxcenter, false);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		mxcenter = this.getWidth();
		mycenter = this.getWidth();
		// Inset by the stroke width on every side, giving an arc radius of 0.94·center, the radius
		// also used for the knob; for width 400: center 200, rr 12, rectangle 12..388, radius 188.
		RectF re1 = new RectF(
				(int) (center * 0.06),
				(int) (center * 0.06),
				(mxcenter - (int) (center * 0.06)),
				(mxcenter - (int) (center * 0.06)));
		// Start 270 is twelve o'clock in Android's arc angles and the sweep runs clockwise,
		// matching the angles getAngleABC returns.
		canvas.drawArc(re1, 270, angle, false, paint);
		if(angle>0){
			getXY((float) (0.94 * center), angle);
			// For angle 90 and width 400 the knob sits at (200+188, 200−0) = (388, 200), the arc's
			// end.
			canvas.drawCircle(center + XX, center - YY, rr, circlepaint);
		}
		
	}

	/**
	 * Returns the clockwise angle at b from ray b→a to ray b→c, as atan2(cross, dot) in whole
	 * degrees shifted into 0..359. With a=(200,0) and b=(200,200), a touch at (400,200) gives
	 * cb=(−200,0), dot 0 and cross 40000, so 90; a touch at (0,200) gives cross −40000, so −90,
	 * shifted to 270.
	 */
	private int getAngleABC(Point a, Point b, Point c) {

		Point ab = new Point(b.x - a.x, b.y - a.y);
		Point cb = new Point(b.x - c.x, b.y - c.y);

		float dot = (ab.x * cb.x + ab.y * cb.y); // dot product
		float cross = (ab.x * cb.y - ab.y * cb.x); // cross product

		float alpha = (float) Math.atan2(cross, dot);

		return (int) Math.toDegrees(alpha) < 0 ? (int) Math.toDegrees(alpha)+360
				: (int) Math.toDegrees(alpha);

	}

	/**
	 * True when the point lies closer than 60% of xcenter/2 to (xcenter/2, ycenter/2); for width
	 * 400 that is 120 px around (200,200), so (200,250) at distance 50 counts.
	 */
	private Boolean Isnottouchcenter(float x, float y, int xcenter, int ycenter) {
		int instance = (int) Math.sqrt((xcenter / 2 - x) * (xcenter / 2 - x)
				+ (ycenter / 2 - y) * (ycenter / 2 - y));
		int minrr = (int) (0.6 * xcenter / 2);

		if (instance < minrr) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 设置角度
	 * @param angle
	 */
	public void setangle(int angle){
		// Unlike a touch, this does not call the listener; invalidate must run on the UI thread.
		this.angle = angle;
		invalidate();
	}
}
