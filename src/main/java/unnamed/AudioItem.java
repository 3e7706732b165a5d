package unnamed;

/**
 * An audio file that can be set as the ringtone or notification sound.
 */
public interface AudioItem {
    /**
     * Absolute path of the audio file to register.
     */
    String getPath();

    String getTitle();
}
