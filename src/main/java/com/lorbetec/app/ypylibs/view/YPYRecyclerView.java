/*
 * The view handles a touch in three steps. onInterceptTouchEvent claims a press on the bar,
 * onTouchEvent tracks the finger in touching, and scrollToSection picks touchedSection and scrolls
 * the list. draw then paints the bar, the highlighted letter and the preview from that state.
 * updateBarRect recomputes the bar's rectangle from the current view size before every draw and
 * every hit test. isIndexBarShown gates all of this.
 */
package com.lorbetec.app.ypylibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an alphabet index bar along its end side. The letters are the sections of
 * an adapter that implements SectionIndexer; touching a letter scrolls to its first row and shows
 * the letter large in the middle while the finger is down.
 */
public class YPYRecyclerView extends RecyclerView {
    /**
     * Bar background, translucent black by default (alpha 64 of 255).
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Preview box behind the large letter; its alpha (150 by default) is the preview transparency.
     */
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    /**
     * All sizes below are in pixels; the sp setters convert, the other setters store raw pixels.
     */
    private float indexTextSize;
    private float indexBarWidth;
    private float indexBarMargin;
    private float indexBarCornerRadius;
    private float previewTextSize;
    private int indexBarTextColor = Color.WHITE;
    private int highlightTextColor = Color.WHITE;
    /**
     * Off by default, so the touched letter keeps indexBarTextColor until this is enabled.
     */
    private boolean highlightVisible;
    private boolean indexBarVisible = true;
    private boolean previewVisible = true;
    private boolean dataReady;

    private String[] sections;
    /**
     * -1 means no letter is chosen, so the first scrollToSection of a touch always differs from it
     * and scrolls.
     */
    private int touchedSection = -1;
    /**
     * True only from a press on the bar until its up or cancel.
     */
    private boolean touching;

    public YPYRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public YPYRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YPYRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indexTextSize = sp(12);
        previewTextSize = sp(50);
        indexBarWidth = dp(20);
        indexBarMargin = dp(4);
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(64);
        previewPaint.setColor(Color.BLACK);
        previewPaint.setAlpha(150);
        previewTextPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Scales with density and the user's font scale; 12sp at density 2 and scale 1 is 24px.
     */
    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // The letters are read again from each new adapter; the bar shows once one is set.
        sections = adapter instanceof SectionIndexer ? (String[]) ((SectionIndexer) adapter).getSections() : null;
        dataReady = adapter != null;
        invalidate();
    }

    /**
     * Lets a caller hide the bar, for example while the list loads, without removing the adapter.
     */
    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
        invalidate();
    }

    /**
     * These setters do not invalidate, so the change shows at the next redraw.
     */
    public void setIndexTextSize(int textSizeSp) {
        indexTextSize = sp(textSizeSp);
    }

    public void setIndexBarTextColor(int colorRes) {
        indexBarTextColor = color(colorRes);
    }

    public void setIndexBarColor(int colorRes) {
        barPaint.setColor(color(colorRes));
    }

    public void setIndexBarCornerRadius(int radiusPx) {
        indexBarCornerRadius = radiusPx;
    }

    public void setIndexbarWidth(float widthPx) {
        indexBarWidth = widthPx;
    }

    /**
     * Sets the gap between the bar and the view's end, top and bottom edges.
     */
    public void setStrokeIndexbarWidth(int marginPx) {
        indexBarMargin = marginPx;
    }

    public void setPreviewTextSize(int textSizeSp) {
        previewTextSize = sp(textSizeSp);
    }

    /**
     * The alpha is saved and restored because setColor replaces it with the new colour's own
     * alpha, which would undo setPreviewTransparentValue.
     */
    public void setPreviewColor(int colorRes) {
        int alpha = previewPaint.getAlpha();
        previewPaint.setColor(color(colorRes));
        previewPaint.setAlpha(alpha);
    }

    public void setPreviewTextColor(int colorRes) {
        previewTextPaint.setColor(color(colorRes));
    }

    /**
     * 0 is a clear preview box and 1 an opaque one.
     */
    public void setPreviewTransparentValue(float value) {
        // For example, 0.5 gives (int) 127.5 = 127.
        previewPaint.setAlpha((int) (255 * value));
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        previewTextPaint.setTypeface(typeface);
    }

    public void setIndexbarHighLateTextColor(int colorRes) {
        highlightTextColor = color(colorRes);
    }

    public void setIndexBarHighLateTextVisibility(boolean visible) {
        highlightVisible = visible;
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    public void setPreviewVisibility(boolean visible) {
        previewVisible = visible;
    }

    /**
     * draw and isOnIndexBar both use this guard, so a hidden bar neither draws nor takes touches,
     * and sections.length is never zero where it divides.
     */
    private boolean isIndexBarShown() {
        return indexBarVisible && dataReady && sections != null && sections.length > 0;
    }

    /**
     * Each letter gets twice the index text size, within the height of the list; the bar is
     * centred on the end side.
     */
    private void updateBarRect() {
        float right = getWidth() - indexBarMargin;
        // Example: a 1080x1920 view at density 2 gives margin 8, width 40 and text size 24. For 26
        // letters, 26*24*2 = 1248 < 1904, so top = (1920-1248)/2 = 336 and the bar is (1032, 336,
        // 1072, 1584).
        float height = Math.min(getHeight() - 2 * indexBarMargin, sections.length * indexTextSize * 2);
        float top = (getHeight() - height) / 2;
        barRect.set(right - indexBarWidth, top, right, top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // After super.draw, so the bar is painted over the rows.
        if (!isIndexBarShown()) return;
        updateBarRect();
        canvas.drawRoundRect(barRect, indexBarCornerRadius, indexBarCornerRadius, barPaint);
        float sectionHeight = barRect.height() / sections.length;
        // When the height is clamped to the view, the text shrinks to fit the slot so letters do
        // not overlap.
        textPaint.setTextSize(Math.min(indexTextSize, sectionHeight));
        for (int i = 0; i < sections.length; i++) {
            textPaint.setColor(highlightVisible && touching && i == touchedSection ? highlightTextColor : indexBarTextColor);
            // ascent is negative, so this offset centres each glyph vertically within its slot.
            float baseline = barRect.top + sectionHeight * i + (sectionHeight - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(sections[i], barRect.centerX(), baseline, textPaint);
        }
        if (previewVisible && touching && touchedSection >= 0) {
            previewTextPaint.setTextSize(previewTextSize);
            // A square box 1.6 times the text size, centred in the view; 50sp at density 2 is a
            // 100px letter in a 160px box.
            float size = previewTextSize * 1.6f;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            RectF box = new RectF(left, top, left + size, top + size);
            canvas.drawRoundRect(box, indexBarCornerRadius, indexBarCornerRadius, previewPaint);
            float baseline = box.centerY() - (previewTextPaint.ascent() + previewTextPaint.descent()) / 2;
            canvas.drawText(sections[touchedSection], box.centerX(), baseline, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Claiming the press keeps it from the rows; the rest of the gesture then comes to
        // onTouchEvent.
        if (e.getAction() == MotionEvent.ACTION_DOWN && isOnIndexBar(e.getX(), e.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press off the bar falls through to normal list scrolling.
                if (!isOnIndexBar(e.getX(), e.getY())) break;
                touching = true;
                scrollToSection(e.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a press on the bar; a finger that drifts off the bar
                // still picks the nearest end letter through the clamp.
                if (!touching) break;
                scrollToSection(e.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) break;
                touching = false;
                touchedSection = -1;
                invalidate();
                return true;
        }
        // Cases that break out reach RecyclerView's own scrolling.
        return super.onTouchEvent(e);
    }

    private boolean isOnIndexBar(float x, float y) {
        if (!isIndexBarShown()) return false;
        // Recomputed because the size may have changed since the last draw.
        updateBarRect();
        return x >= barRect.left && x <= barRect.right && y >= barRect.top && y <= barRect.bottom;
    }

    /**
     * The letter under y is found by its share of the bar's height; the list then moves its first
     * row of that letter to the top.
     */
    private void scrollToSection(float y) {
        // With the example bar, y = 500 gives (500-336)/48 = 3.4, so section 3, the fourth letter;
        // the next line clamps touches above or below the bar.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        // Moving within the same letter does not scroll again.
        if (section != touchedSection) {
            touchedSection = section;
            Adapter adapter = getAdapter();
            if (adapter instanceof SectionIndexer) {
                int position = ((SectionIndexer) adapter).getPositionForSection(section);
                LayoutManager layoutManager = getLayoutManager();
                // An offset of 0 puts the row at the top; scrollToPosition only brings it into
                // view, possibly at the bottom.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                } else {
                    scrollToPosition(position);
                }
            }
        }
        // Runs even when the letter is unchanged, so the highlight and the preview appear on the
        // first press.
        invalidate();
    }
}
