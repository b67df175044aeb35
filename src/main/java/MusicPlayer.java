/*
 * Plays looping MIDI tracks loaded from the application's resources, with one player at a time.
 * `play` closes any existing player before creating a new one. When sound is disabled, `play` only
 * records the track, so that `setEnabled(true)` can start it later. Errors from the media API end
 * the call without any further action.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private String currentTrack;
    public Player player;
    public static String GAME_MUSIC = "/gamemusic.mid";
    public static String INTRO_MUSIC = "/intromusic.mid";
    public static String GAME_INTRO_MUSIC = "/gintromusic.mid";
    public boolean enabled;


    public MusicPlayer() {
        this.enabled = true;
        this.currentTrack = INTRO_MUSIC;
    }

    public final void replay() {
        play(this.currentTrack, true);
    }

    public final void play(String trackPath, boolean autoplay) {
        System.gc();
        Thread.yield();

        // Track paths are compared by reference, so calls that pass the same static path constant
        // leave a running track playing.
        if (this.player != null && this.player.getState() == Player.STARTED) {
            if (this.currentTrack == trackPath) {
                return;
            }
            this.currentTrack = trackPath;
        }

        if (this.player != null) {
            this.player.close();
            System.gc();
        }

        this.currentTrack = trackPath;

        if (this.enabled) {
            try {
                this.player = Manager.createPlayer(getClass().getResourceAsStream(trackPath), "audio/midi");
                // A loop count of -1 makes MMAPI repeat the track without end.
                this.player.setLoopCount(-1);

                if (autoplay) {
                    this.player.start();
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    public final void setEnabled(boolean sound) {
        this.enabled = sound;

        if (sound) {
            play(this.currentTrack, true);
        }
    }

    /**
     * Closes the player. Any exception, including the one thrown when no player exists yet, is
     * caught and ignored.
     */
    public final void stop() {
        try {
            this.player.close();

            System.gc();
            Thread.yield();
            return;
        } catch (Exception e) {
            return;
        }
    }
}
