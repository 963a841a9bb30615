package photovideo.mixer.photovideomakerwithmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chevron that turns with a fraction: 1 points up (a collapsed panel that can be pulled up),
 * 0 points down (an expanded one), 0.5 is flat.
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Starts at 1, pointing up.
     */
    private float fraction = 1f;

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The arrow turns at once; animate is taken for callers that ask for a gradual turn. */
    public void setFraction(float fraction, boolean animate) {
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // E.g. a 40 px square view: arms of 14 px and a 3.5 px stroke.
        float arm = Math.min(getWidth(), getHeight()) * 0.35f;
        // fraction 1 gives -arm/2, lifting the middle above the ends (up); 0 gives +arm/2 (down);
        // 0.5 gives 0 (flat).
        float tip = arm / 2 * (1 - 2 * fraction);
        // Never thinner than 2 px.
        paint.setStrokeWidth(Math.max(2f, arm / 4));
        path.reset();
        path.moveTo(cx - arm, cy - tip);
        path.lineTo(cx, cy + tip);
        path.lineTo(cx + arm, cy - tip);
        canvas.drawPath(path, paint);
    }
}
