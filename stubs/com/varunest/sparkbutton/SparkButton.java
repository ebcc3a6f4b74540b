// Stand-in for the SparkButton library's (com.varunest.sparkbutton) SparkButton, written from the app's callers:
// a heart that a tap checks or unchecks and that pops (grows and settles) when its animation is played,
// telling its listener of the tap and of the animation's start and end.
package com.varunest.sparkbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean checked = true;
    private SparkEventListener listener;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE91E63);
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        if (listener != null) {
            listener.onEvent(this, checked);
        }
        if (checked) {
            playAnimation();
        }
        return super.performClick();
    }

    /**
     * Only scales the view from a fifth of its size back to full, while the library's animation
     * also draws its burst of circle and sparks.
     */
    public void playAnimation() {
        animate().cancel();
        setScaleX(0.2f);
        setScaleY(0.2f);
        animate().scaleX(1f).scaleY(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onEventAnimationStart(SparkButton.this, checked);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEventAnimationEnd(SparkButton.this, checked);
                }
            }
        }).start();
    }

    /**
     * With no image set, draws its own pink heart, filled when checked; the library's active and
     * inactive image attributes are not read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h) * 0.8f;
        float x = getPaddingLeft() + (w - s) / 2, y = getPaddingTop() + (h - s) / 2;
        heart.reset();
        heart.moveTo(x + s / 2, y + s);
        heart.cubicTo(x - s * 0.1f, y + s * 0.55f, x + s * 0.1f, y - s * 0.05f, x + s / 2, y + s * 0.25f);
        heart.cubicTo(x + s * 0.9f, y - s * 0.05f, x + s * 1.1f, y + s * 0.55f, x + s / 2, y + s);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, paint);
    }
}
