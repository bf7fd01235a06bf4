import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器管理类
 * 负责MIDI音乐的加载、播放、停止和音量控制
 */
public final class MusicPlayer {
    /**
     * The three arrays are indexed together, and index must be 0 to 2.
     */
    private Player[] players = new Player[3];
    boolean[] playing = new boolean[3];
    private VolumeControl[] volumeControls = new VolumeControl[3];

    /**
     * 加载指定索引的MIDI音乐
     * @param index 音乐索引（0-2）
     */
    public final void load(int index) {
        try {
            // A slot is created only once. Later calls do nothing while the slot is non-null.
            if (players[index] == null) {
                // The path has no leading slash, so getResourceAsStream resolves it relative to
                // this class's package.
                players[index] = Manager.createPlayer(getClass().getResourceAsStream("res/game" + index + ".mid"), "audio/midi");
                players[index].realize();
                volumeControls[index] = (VolumeControl) players[index].getControl("VolumeControl");
                players[index].prefetch();
                // Tracks 0 and 1 loop forever; track 2 plays once.
                if (index != 2) {
                    players[index].setLoopCount(-1);
                }
            }
        } catch (Exception e) {
            System.out.println("load music = " + e);
        }
    }

    /**
     * 播放指定索引的音乐
     * @param index 音乐索引（0-2）
     */
    public final void play(int index) {
        try {
            // play and stop need a player loaded at this index; a slot whose load failed is null,
            // and that is caught with the rest.
            players[index].prefetch();
            players[index].start();
            playing[index] = true;
        } catch (Exception e) {
            System.err.println("music err: " + e + " " + index);
        }
    }

    /**
     * 停止指定索引的音乐
     * @param index 音乐索引（0-2）
     * @param clearFlag 是否清除播放标记
     */
    public final void stop(int index, boolean clearFlag) {
        try {
            players[index].prefetch();
            players[index].stop();
            // With clearFlag false, playing[index] stays true after the stop.
            if (clearFlag) {
                playing[index] = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置指定索引音乐的音量
     * @param index 音乐索引（0-2）
     * @param level 音量级别
     */
    public final void setVolume(int index, int level) {
        try {
            // The player may not offer a VolumeControl. In that case the call does nothing.
            if (volumeControls[index] != null) {
                volumeControls[index].setLevel(level);
            }
        } catch (Exception e) {
            System.out.println("setVolume " + e);
        }
    }

}
