/*
 * Draws a drawable resource into a new bitmap and hands it to EditableView, which does all the
 * touch handling and drawing. Its own listener interface is adapted to EditableView's by wrapping
 * it, so the callbacks pass this StickerView rather than the base type.
 */
package photovideo.mixer.photovideomakerwithmusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An image sticker made from a drawable resource; it moves, scales, rotates, deletes and comes to
 * the front as an EditableView does, and reports those through its own OperationListener.
 */
public class StickerView extends EditableView {

    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        Drawable drawable = getContext().getDrawable(resId);
        // Drawables with no intrinsic size, such as plain colours, report -1, so a 96-pixel side
        // is used instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        // Renders the drawable once into the bitmap at its bounds; later changes to the drawable
        // do not reach the sticker.
        drawable.draw(new Canvas(bitmap));
        setBitmap(bitmap);
    }

    public void setOperationListener(final OperationListener listener) {
        // Calls the base class overload, because the anonymous class implements
        // EditableView.OperationListener.
        setOperationListener(new EditableView.OperationListener() {
            @Override
            public void onDelete() {
                listener.onDelete();
            }

            @Override
            public void onSelect(EditableView sticker) {
                listener.onSelected(StickerView.this);
            }

            @Override
            public void onMoveToTop(EditableView sticker) {
                listener.onBringToFront(StickerView.this);
            }
        });
    }
}
