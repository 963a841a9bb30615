package photovideo.mixer.photovideomakerwithmusic.listener;

/**
 * Told when the user acts on a screen, e.g. to take the selected sticker out of edit mode.
 */
public interface ActionCallback {
    /**
     * ZoomTouchListener calls this on every move event, so it runs many times per gesture.
     */
    void onAction();
}
