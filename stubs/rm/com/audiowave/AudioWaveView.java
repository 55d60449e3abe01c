// Stand-in for rm.com.audiowave.AudioWaveView of the audiowave-progressbar library (not in any Maven
// registry): draws the given bytes as a row of rounded vertical chunks (as many as fit the width,
// each as tall as the loudest byte of its share of the data), the part before the progress in the
// wave colour and the rest faded; a drag along it sets the progress and tells the listener.
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class AudioWaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF chunk = new RectF();
    private byte[] data = new byte[0];
    private int chunkHeight;
    private int chunkWidth;
    private int minChunkHeight;
    private int chunkSpacing;
    private int chunkRadius;
    private int waveColor = Color.WHITE;
    /** 0-100 */
    private float progress;
    private OnProgressListener onProgressListener;

    /**
     * This stub has only this constructor, so it cannot be inflated from a layout XML, which needs
     * a (Context, AttributeSet) constructor. The library's view can be declared in layouts.
     */
    public AudioWaveView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        chunkHeight = (int) (48 * density);
        chunkWidth = (int) (2 * density);
        minChunkHeight = (int) (2 * density);
        chunkSpacing = (int) density;
    }

    public void setChunkHeight(int chunkHeight) {
        this.chunkHeight = chunkHeight;
        requestLayout();
    }

    public void setChunkWidth(int chunkWidth) {
        this.chunkWidth = chunkWidth;
        invalidate();
    }

    public void setMinChunkHeight(int minChunkHeight) {
        this.minChunkHeight = minChunkHeight;
        invalidate();
    }

    public void setChunkSpacing(int chunkSpacing) {
        this.chunkSpacing = chunkSpacing;
        invalidate();
    }

    public void setChunkRadius(int chunkRadius) {
        this.chunkRadius = chunkRadius;
        invalidate();
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    public void setScaledData(byte[] data) {
        this.data = data.clone();
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width,
                resolveSize(chunkHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int step = Math.max(1, chunkWidth + chunkSpacing);
        int chunks = width / step;
        if (chunks == 0 || data.length == 0) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxHeight = Math.min(chunkHeight, height);
        float middle = getPaddingTop() + height / 2f;
        float progressX = left + width * progress / 100;
        for (int i = 0; i < chunks; i++) {
            int from = (int) ((long) i * data.length / chunks);
            int to = Math.max(from + 1, (int) ((long) (i + 1) * data.length / chunks));
            int loudest = 0;
            for (int j = from; j < to && j < data.length; j++) {
                loudest = Math.max(loudest, Math.abs((int) data[j]));
            }
            float chunkTall = Math.max(minChunkHeight, maxHeight * loudest / 128f);
            float x = left + i * step;
            chunk.set(x, middle - chunkTall / 2, x + chunkWidth, middle + chunkTall / 2);
            paint.setColor(x < progressX ? waveColor : (waveColor & 0x00FFFFFF) | 0x55000000);
            canvas.drawRoundRect(chunk, chunkRadius, chunkRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && action != MotionEvent.ACTION_CANCEL) {
            setProgress((event.getX() - getPaddingLeft()) * 100 / width);
        }
        if (onProgressListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                onProgressListener.onStartTracking(progress);
            } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                onProgressListener.onProgressChanged(progress, true);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onProgressListener.onStopTracking(progress);
            }
        }
        return true;
    }
}
