// Stand-in for com.flask.colorpicker.ColorPickerView of the QuadFlask colour picker (not in any
// Maven registry): a colour wheel of round swatches, hue going round and saturation growing
// outwards over `density` rings. With WHEEL_TYPE.FLOWER the swatches grow towards the rim, with
// CIRCLE they are all the same size. A tap selects the nearest swatch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x, y, radius and colour of each swatch */
    private final List<float[]> swatches = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    /**
     * Only a Context constructor exists, so this stub cannot be inflated from a layout file, while
     * the library's view can.
     */
    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        layoutSwatches();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        layoutSwatches();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutSwatches();
    }

    private void layoutSwatches() {
        swatches.clear();
        float half = Math.min(getWidth(), getHeight()) / 2f;
        if (half == 0) {
            return;
        }
        float step = half / (density + 0.5f);
        swatches.add(new float[]{half, half, step / 2, Color.WHITE});
        for (int ring = 1; ring <= density; ring++) {
            float distance = ring * step;
            float radius = wheelType == WHEEL_TYPE.FLOWER ? step / 2 * (0.5f + ring / (float) density) : step / 2.5f;
            int count = (int) (2 * Math.PI * distance / (2 * radius * 1.1f));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                int color = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), ring / (float) density, 1f});
                swatches.add(new float[]{half + (float) (distance * Math.cos(angle)),
                        half + (float) (distance * Math.sin(angle)), radius, color});
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] swatch : swatches) {
            fill.setColor((int) swatch[3]);
            canvas.drawCircle(swatch[0], swatch[1], swatch[2], fill);
            if ((int) swatch[3] == selectedColor) {
                ring.setColor(Color.DKGRAY);
                canvas.drawCircle(swatch[0], swatch[1], swatch[2], ring);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || swatches.isEmpty()) {
            return true;
        }
        float[] nearest = swatches.get(0);
        for (float[] swatch : swatches) {
            if (Math.hypot(swatch[0] - event.getX(), swatch[1] - event.getY())
                    < Math.hypot(nearest[0] - event.getX(), nearest[1] - event.getY())) {
                nearest = swatch;
            }
        }
        setSelectedColor((int) nearest[3]);
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
