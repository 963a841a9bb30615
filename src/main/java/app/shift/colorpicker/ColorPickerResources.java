/*
 * Holds integer constants for a line color picker: a three-entry array and index constants that
 * each point at one entry in it.
 */
package app.shift.colorpicker;

public final class ColorPickerResources {

    public static final class LineColorPickerAttrs {
        public static final int LineColorPicker_colors = 1;
        public static final int LineColorPicker_orientation = 0;
        public static final int LineColorPicker_selectedColorIndex = 2;

        /**
         * The indices select entries in array order, so orientation (0) picks the first value and
         * colors (1) the second.
         */
        public static final int[] LineColorPicker = {
            2130772378,
            2130772379,
            2130772380
        };
    }
}
