package photovideo.mixer.photovideomakerwithmusic.model;

/**
 * A video project being edited; a new project starts with none.
 */
public class Project {
}
