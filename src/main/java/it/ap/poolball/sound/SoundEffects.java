/*
 * Audio engine that plays short effects through an Android SoundPool, in place of the methods it
 * overrides from NullAudio. Sounds are loaded lazily, on init or the first play call, into a map
 * from resource-style names to pool ids. Each play method picks a name and passes it to playSound.
 * release frees the pool, and the next play reloads everything.
 */
package it.ap.poolball.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import it.ap.physics.audio.NullAudio;
import it.ap.poolball.log.ErrorLogger;
import it.ap.poolball.R;

import java.util.HashMap;

public final class SoundEffects extends NullAudio {
    private SoundPool soundPool = null;
    /**
     * Keys are the names used by the play methods; values are SoundPool sample ids.
     */
    private HashMap soundIds = null;
    /**
     * A fraction of the maximum music-stream volume, captured once per load: a current volume of 6
     * out of a maximum of 15 gives 0.4. Later system volume changes take effect only after a
     * reload.
     */
    private float volume;
    
    private void playSound(String name) {
        // Loading on demand lets a play call work without a prior init.
        loadSounds();
        Integer id = (Integer) this.soundIds.get(name);
        // Unknown names are ignored. Playback uses the same volume on both channels, priority 1,
        // no loop and normal rate.
        if (id != null) {
            this.soundPool.play(id, this.volume, this.volume, 1, 0, 1);
        }
    }
    
    private void loadSounds() {
        if (this.soundPool == null) {
            Context appContext = ErrorLogger.getContext();
            // At most 5 streams play at once on the music stream. SoundPool.load returns an id at
            // once while decoding continues, so a sound played right after loading may not be
            // heard yet.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            AudioManager mgr = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = streamVolumeCurrent / streamVolumeMax;
            soundIds = new HashMap();
            soundIds.put("/snd16/crowdcheer.wav", soundPool.load(appContext, R.raw.crowdcheer, 1));
            soundIds.put("/snd16/turn.wav", soundPool.load(appContext, R.raw.turn, 1));
            soundIds.put("/snd16/but1.wav", soundPool.load(appContext, R.raw.but1, 1));
            soundIds.put("/snd16/but2.wav", soundPool.load(appContext, R.raw.but2, 1));
            soundIds.put("/snd16/bbhit.wav", soundPool.load(appContext, R.raw.bbhit, 1));
            soundIds.put("/snd16/bbhit_2.wav", soundPool.load(appContext, R.raw.bbhit_2, 1));
            soundIds.put("/snd16/bbhit_3.wav", soundPool.load(appContext, R.raw.bbhit_3, 1));
            soundIds.put("/snd16/bwhit.wav", soundPool.load(appContext, R.raw.bwhit, 1));
            soundIds.put("/snd16/zap.wav", soundPool.load(appContext, R.raw.zap, 1));
        }
    }
    
    @Override
    public final void init() {
        loadSounds();
    }
    
    @Override
    public final void playBallHit(final int impact) {
        // An impact of 0 or less is silent; 1 plays bbhit_3, 2 and 3 play bbhit_2, and 4 and above
        // play bbhit.
        if (impact > 0) {
            if (impact < 2) {
                playSound("/snd16/bbhit_3.wav");
            } else if (impact < 4) {
                playSound("/snd16/bbhit_2.wav");
            } else {
                playSound("/snd16/bbhit.wav");
            }
        }
    }
    
    @Override
    public final void release() {
        // Must follow a load, since soundPool is used without a null check. Setting it to null
        // makes the next play rebuild the pool.
        this.soundPool.release();
        this.soundPool = null;
    }
    
    @Override
    public final void playWallHit() {
        playSound("/snd16/bwhit.wav");
    }
    
    @Override
    public final void playPocket() {
        playSound("/snd16/zap.wav");
    }
    
    @Override
    public final void playHole() {
        playSound("/snd16/zap.wav");
    }
    
    @Override
    public final void playButton() {
        playSound("/snd16/but1.wav");
    }
    
    @Override
    public final void playTurn() {
        playSound("/snd16/turn.wav");
    }

    @Override
    public final void playCrowd() {
        playSound("/snd16/crowdcheer.wav");
    }
}
