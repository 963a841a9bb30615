package photovideo.mixer.photovideomakerwithmusic.view;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Pairs a Paint with the Path drawn using it, so each stroke keeps its own style.
 */
class PaintPath {
    Paint paint;
    Path path;

    public PaintPath(Paint paint2, Path path2) {
        this.paint = paint2;
        this.path = path2;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public Path getPath() {
        return this.path;
    }
}
