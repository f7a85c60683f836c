import javax.microedition.media.control.VolumeControl;

/**
 * The music volume, 0 to 100, that every screen shares.
 */
public final class Helper {
    public static int volume = 100;

    /**
     * Keeps the level and applies it to the music playing now.
     */
    public static void saveVolume(int level) {
        volume = level;
        // With no music playing, only the volume field keeps the level.
        if (Effects.player != null) {
            VolumeControl control = (VolumeControl) Effects.player.getControl("VolumeControl");
            // A player without a volume control keeps its own level.
            if (control != null) {
                control.setLevel(level);
            }
        }
    }
}
