package com.elvelix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three bars that bounce while music plays (animateBars) and rest low when it stops (stopBars).
 */
public class EqualizerView extends View {

    private static final int BAR_COUNT = 3;
    // Each bar runs its own cycle, so the bars never move together.
    private static final float[] BAR_PHASES = {0f, 0.37f, 0.71f};
    private static final float REST_LEVEL = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private long animationDuration = 1000;
    private float fraction;
    private boolean animating;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bars take the theme's accent colour, white when the theme has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void animateBars() {
        animating = true;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animation -> {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopBars() {
        animating = false;
        if (animator != null) {
            animator.cancel();
        }
        invalidate();
    }

    public void release() {
        stopBars();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: three bars with two gaps of half a bar between them.
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = REST_LEVEL;
            if (animating) {
                // Each bar goes up and down several times per cycle: 0.1 to 1 of the height.
                double angle = 2 * Math.PI * ((fraction * (i + 2)) + BAR_PHASES[i]);
                level = 0.55f + 0.45f * (float) Math.sin(angle);
            }
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }
}
