/*
 * Stand-in for the SlidingMenu library's SlidingMenu (a small replacement, not the library):
 * a FrameLayout holding the menu "behind" and the activity's content "above". Opening shifts
 * the content right by the behind width and shows the menu; the canvas transformers are applied
 * when each part draws. No drag gestures: a tap on the shifted content closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    /** Called while a part is drawn; percentOpen goes from 0 (closed) to 1 (open). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final Part behind;
    private final Part above;
    private int behindWidth;
    private float percentOpen;

    public SlidingMenu(Activity activity) {
        this((Context) activity);
    }

    public SlidingMenu(Context context) {
        super(context);
        behind = new Part(context);
        above = new Part(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Only a left menu, opened by re_menu, and no fading: these four settings change nothing here.
    public void setMode(int mode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeDegree(float degree) {
    }

    /** Width in pixels of the open menu, which is also how far the content moves. */
    public void setBehindWidth(int px) {
        behindWidth = px;
        behind.setLayoutParams(new LayoutParams(px, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        if (isMenuShowing()) {
            above.setTranslationX(px);
        }
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behind.transformer = transformer;
        behind.invalidate();
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        above.transformer = transformer;
        above.invalidate();
    }

    /** Inflates the menu layout into the behind part, replacing any earlier menu. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    /**
     * Moves the activity's content view into the above part and puts this menu in its place,
     * so activity.findViewById still finds the views of both the content and the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            if (content.getBackground() == null) {
                // The content must hide the menu while closed, so it gets the window background.
                TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
                int background = a.getResourceId(0, 0);
                a.recycle();
                if (background != 0) {
                    above.setBackgroundResource(background);
                }
            }
            above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        setPercentOpen(1f);
    }

    public void showContent() {
        setPercentOpen(0f);
    }

    public boolean isMenuShowing() {
        return percentOpen > 0f;
    }

    public boolean isSlidingEnabled() {
        return true;
    }

    private void setPercentOpen(float percent) {
        percentOpen = percent;
        behind.setVisibility(percent > 0f ? View.VISIBLE : View.INVISIBLE);
        above.setTranslationX(behindWidth * percent);
        behind.invalidate();
        above.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While open, touches on the shifted content are taken here, and a tap closes the menu.
        return isMenuShowing() && ev.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMenuShowing()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() >= above.getTranslationX()) {
            showContent();
        }
        return true;
    }

    /** One of the two parts; draws its children through its transformer. */
    private class Part extends FrameLayout {
        CanvasTransformer transformer;

        Part(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (transformer == null) {
                super.dispatchDraw(canvas);
                return;
            }
            int count = canvas.save();
            transformer.transformCanvas(canvas, percentOpen);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
