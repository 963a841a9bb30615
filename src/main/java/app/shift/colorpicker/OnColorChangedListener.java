package app.shift.colorpicker;

/** Hears the colour that a tap on a LineColorPicker picks. */
public interface OnColorChangedListener {
    /**
     * Called when the finger lifts, with the colour under it.
     */
    void onColorChanged(int color);
}
