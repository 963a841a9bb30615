/*
 * Callback for a changed float value or a changed string value.
 */
package photovideo.mixer.photovideomakerwithmusic.listener;

public interface TextStyleListener {
    void onFloatChanged(float progress);

    void onStringChanged(String path);
}
