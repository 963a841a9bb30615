/*
 * Pairs a Paint with a Path so both can be kept and read back together as one drawing unit.
 */
package photovideo.mixer.photovideomakerwithmusic.view;

import android.graphics.Paint;
import android.graphics.Path;

class PaintPath {
    Paint paint;
    Path path;

    /**
     * Both arguments are stored as given, without copying and without null checks.
     */
    public PaintPath(Paint paint, Path path) {
        this.paint = paint;
        this.path = path;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public Path getPath() {
        return this.path;
    }
}
