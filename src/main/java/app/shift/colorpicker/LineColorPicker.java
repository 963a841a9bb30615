/*
 * Draws a strip of colour cells and keeps one selected index. The constructor reads the
 * orientation, a colour array resource and the starting index from XML attributes. setColors and
 * setSelectedColor change that state and redraw. onDraw splits the strip's length evenly between
 * the colours. onTouchEvent maps the touch coordinate to a cell, redraws on every event and tells
 * the listener only when the finger lifts.
 */
package app.shift.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of equal colour cells, across (orientation 0) or down (1); the selected cell is drawn
 * full width, the others narrower. A tap picks the cell under the finger and tells the listener.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint();
    /**
     * Starts empty, so onDraw draws nothing and onTouchEvent declines touches until colours
     * arrive.
     */
    private int[] colors = new int[0];
    private int selectedIndex;
    private boolean vertical;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ColorPickerResources.LineColorPickerAttrs.LineColorPicker);
        vertical = a.getInt(ColorPickerResources.LineColorPickerAttrs.LineColorPicker_orientation, 0) == 1;
        int colorsId = a.getResourceId(ColorPickerResources.LineColorPickerAttrs.LineColorPicker_colors, 0);
        if (colorsId != 0) {
            colors = getResources().getIntArray(colorsId);
        }
        selectedIndex = a.getInt(ColorPickerResources.LineColorPickerAttrs.LineColorPicker_selectedColorIndex, 0);
        // The styled attributes must be recycled once read; every value is copied into fields
        // first.
        a.recycle();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        // Clamps the old selection into the new array: index 5 with 3 colours becomes 2, and with
        // an empty array max(0, -1) gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, colors.length - 1));
        invalidate();
    }

    /**
     * Selects the first cell whose colour matches exactly; with no match the selection and drawing
     * stay as they were. The listener is not called.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedIndex = i;
                invalidate();
                return;
            }
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int length = vertical ? getHeight() : getWidth();
        int thickness = vertical ? getWidth() : getHeight();
        for (int i = 0; i < colors.length; i++) {
            // Cell edges come from i in float, so rounding does not build up: a length of 100 with
            // 3 colours gives 0–33.3, 33.3–66.7 and 66.7–100.
            float start = (float) length * i / colors.length, end = (float) length * (i + 1) / colors.length;
            // Unselected cells lose a fifth of the thickness on each side: with a thickness of 50
            // they are drawn 30 thick, while the selected one fills all 50.
            float inset = i == selectedIndex ? 0 : thickness / 5f;
            paint.setColor(colors[i]);
            if (vertical) {
                canvas.drawRect(inset, start, thickness - inset, end, paint);
            } else {
                canvas.drawRect(start, inset, end, thickness - inset, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0) {
            return false;
        }
        float position = vertical ? event.getY() : event.getX();
        int length = vertical ? getHeight() : getWidth();
        // A width of 300 with 6 colours and x = 130 gives 130 * 6 / 300 = 2.6, so cell 2. The
        // clamp keeps touches past either edge in range, and max(1, length) avoids dividing by
        // zero before layout.
        selectedIndex = Math.max(0, Math.min(colors.length - 1, (int) (position * colors.length / Math.max(1, length))));
        invalidate();
        // The highlight follows the finger on every move, but the listener hears only the cell
        // under it at ACTION_UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorChanged(colors[selectedIndex]);
        }
        // Returning true claims the gesture, so the move and up events keep coming here.
        return true;
    }
}
