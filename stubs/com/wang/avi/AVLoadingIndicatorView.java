// Stand-in for the AVLoadingIndicatorView library's (com.wang.avi) loading indicator, written from the app's callers:
// three pulsing dots that run while it is shown and stop when it is hidden.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator pulse = ValueAnimator.ofFloat(0f, 3f);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always white pulsing dots; the library's indicatorName and indicatorColor attributes are
        // ignored.
        paint.setColor(0xFFFFFFFF);
        pulse.setDuration(900);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(animation -> invalidate());
    }

    public void show() {
        setVisibility(VISIBLE);
        if (!pulse.isStarted()) {
            pulse.start();
        }
    }

    public void hide() {
        pulse.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        pulse.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float phase = (Float) pulse.getAnimatedValue();
        float step = getWidth() / 3f;
        float radius = Math.min(step, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            float d = Math.abs(phase - i - 0.5f);
            float scale = d < 1f ? 1f - 0.5f * d : 0.5f;
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius * scale, paint);
        }
    }
}
