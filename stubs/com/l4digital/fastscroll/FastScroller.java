// Stand-in for com.l4digital.fastscroll.FastScroller of the FastScroll library (not in any Maven
// registry): a scroll thumb at the right edge of a RecyclerView that can be dragged to jump through
// the list; while dragging, a bubble shows the section text of the adapter (SectionIndexer).
package com.l4digital.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller {

    public interface SectionIndexer {
        String getSectionText(int position);
    }

    private final RecyclerView recyclerView;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean dragging;
    private int dragPosition;

    FastScroller(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        density = recyclerView.getResources().getDisplayMetrics().density;
        // Thumb, bubble and text colours are fixed in this stub, while the library lets them be
        // set.
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private boolean scrollable() {
        return recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    void draw(Canvas canvas) {
        if (!scrollable()) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        int height = recyclerView.getHeight();
        float thumbHeight = Math.max(40 * density, height * (float) extent / range);
        float top = (height - thumbHeight) * recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        float right = recyclerView.getWidth();
        canvas.drawRoundRect(new RectF(right - 6 * density, top, right, top + thumbHeight), 3 * density, 3 * density, thumbPaint);

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (dragging && adapter instanceof SectionIndexer && dragPosition < adapter.getItemCount()) {
            String text = ((SectionIndexer) adapter).getSectionText(dragPosition);
            if (text != null && !text.isEmpty()) {
                float size = 64 * density;
                float bubbleTop = Math.max(0, Math.min(height - size, top + thumbHeight / 2 - size / 2));
                RectF bubble = new RectF(right - 16 * density - size, bubbleTop, right - 16 * density, bubbleTop + size);
                canvas.drawRoundRect(bubble, size / 2, size / 2, bubblePaint);
                canvas.drawText(text, bubble.centerX(), bubble.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    /** Returns true when the event belongs to the scroller (a press on the right edge and its drag). */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < recyclerView.getWidth() - 24 * density || !scrollable()) {
                    return false;
                }
                dragging = true;
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    recyclerView.invalidate();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void scrollTo(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        float fraction = Math.max(0, Math.min(1, y / recyclerView.getHeight()));
        dragPosition = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(dragPosition, 0);
        } else {
            recyclerView.scrollToPosition(dragPosition);
        }
        recyclerView.invalidate();
    }
}
