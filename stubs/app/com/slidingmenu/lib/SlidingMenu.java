/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), a replacement written from this
 * app's calls: a layout that holds a menu behind the activity's content and slides the content
 * aside to show the menu.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a menu view (behind, at the left) and the content view (above). Showing the menu slides
 * the content to the right by the menu's width; the menu is hidden while the content covers it.
 * With TOUCHMODE_MARGIN a drag from the content's left edge pulls the menu out; while the menu is
 * shown, a tap on the uncovered content or a drag to the left closes it.
 */
public class SlidingMenu extends FrameLayout {

	/** attachToActivity: slide the activity's content view (below the window decor). */
	public static final int SLIDING_CONTENT = 1;
	/** setMode: the menu is at the left. */
	public static final int LEFT = 0;
	/** setTouchModeAbove: only a drag from the content's edge opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;

	private static final int ANIM_MS = 250;
	private static final int EDGE_DP = 24;
	private static final int SHADOW_DP = 8;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindWidth = -1;
	private int behindOffset = 0;
	private float fadeDegree = 0f;
	private boolean fadeEnabled;
	private float behindScrollScale = 0f;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private Drawable shadow;
	private int shadowWidth;
	/** 0 = content shown, 1 = menu fully shown. */
	private float openFraction = 0f;
	private boolean menuShowing;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int edgeWidth;
	private float downX;
	private float downY;
	private float downFraction;
	private boolean edgeDown;
	private boolean dragging;
	private boolean tapClose;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeWidth = (int) (EDGE_DP * density);
		shadowWidth = (int) (SHADOW_DP * density);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/**
	 * Moves the activity's content view into this menu's content and puts this menu in its place.
	 * Call after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Sets the menu from a layout resource. */
	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, behind, false));
	}

	/** Sets the menu view. */
	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Sets the side of the menu; only LEFT is offered. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only SlidingMenu.LEFT is supported");
		}
	}

	/** The menu leaves this much (a dimension resource) of the content visible when shown. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resId);
		behindWidth = -1;
		requestLayout();
	}

	/** Sets the menu's width in pixels. */
	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	/** How much the menu is darkened while it is partly covered (0..1). */
	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0f, Math.min(1f, degree));
		apply();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		apply();
	}

	/** How far the menu moves along with the content (0 = fixed, 1 = moves with it). */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = Math.max(0f, Math.min(1f, scale));
		apply();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** Drawable drawn along the content's left edge while it is slid aside. */
	public void setShadowDrawable(int resId) {
		try {
			shadow = getContext().getResources().getDrawable(resId);
		} catch (Exception e) {
			shadow = null;
		}
		invalidate();
	}

	/** Background behind the menu: a colour or drawable resource. */
	public void setBackgroundImage(int resId) {
		try {
			behind.setBackgroundResource(resId);
		} catch (Exception e) {
			// resource not present: keep the default background
		}
	}

	/** @return true if the menu is shown or being shown */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Shows the menu with a slide. */
	public void showMenu() {
		showMenu(true);
	}

	/** Shows the menu, sliding if animate. */
	public void showMenu(boolean animate) {
		menuShowing = true;
		moveTo(1f, animate);
	}

	/** Hides the menu with a slide. */
	public void showContent() {
		showContent(true);
	}

	/** Hides the menu, sliding if animate. */
	public void showContent(boolean animate) {
		menuShowing = false;
		moveTo(0f, animate);
	}

	/** Shows the menu if hidden, hides it if shown. */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		if (behindWidth > 0) {
			return behindWidth;
		}
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - behindOffset);
	}

	private void moveTo(float target, boolean animate) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!animate || target == openFraction) {
			openFraction = target;
			apply();
			return;
		}
		animator = ValueAnimator.ofFloat(openFraction, target);
		animator.setDuration((long) (ANIM_MS * Math.abs(target - openFraction)) + 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				openFraction = (Float) a.getAnimatedValue();
				apply();
			}
		});
		animator.start();
	}

	/** Places content and menu for the current open fraction. */
	private void apply() {
		int w = menuWidth();
		above.setTranslationX(openFraction * w);
		behind.setTranslationX(-(1f - openFraction) * w * behindScrollScale);
		behind.setVisibility(openFraction > 0f ? View.VISIBLE : View.INVISIBLE);
		behind.setAlpha(fadeEnabled ? 1f - fadeDegree * (1f - openFraction) : 1f);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = menuWidth();
		ViewGroup.LayoutParams lp = behind.getLayoutParams();
		if (w > 0 && lp.width != w) {
			lp.width = w;
			behind.setLayoutParams(lp);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && openFraction > 0f) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downFraction = openFraction;
			dragging = false;
			tapClose = menuShowing && downX >= above.getTranslationX();
			edgeDown = !menuShowing && (touchModeAbove != TOUCHMODE_MARGIN || downX <= edgeWidth);
			return tapClose;
		case MotionEvent.ACTION_MOVE:
			if (edgeDown && startsDrag(ev)) {
				dragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return tapClose || edgeDown;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (tapClose || edgeDown) && startsDrag(ev)) {
				dragging = true;
			}
			if (dragging) {
				int w = menuWidth();
				if (w > 0) {
					float f = downFraction + (ev.getX() - downX) / w;
					openFraction = Math.max(0f, Math.min(1f, f));
					apply();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (openFraction > 0.5f) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (tapClose) {
				showContent(true);
			}
			dragging = false;
			tapClose = false;
			edgeDown = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				moveTo(menuShowing ? 1f : 0f, true);
			}
			dragging = false;
			tapClose = false;
			edgeDown = false;
			return true;
		default:
			return true;
		}
	}
}
