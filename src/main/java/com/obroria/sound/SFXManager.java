/*
 * Plays short sound effects from raw resources through one SoundPool. It keeps the pool's sample
 * id for each resource id, so each resource loads only once. Playback is allowed only while a
 * boolean in the "sounds" preferences file is true, and that flag defaults to enabled.
 */
package com.obroria.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SFXManager {
	private Context context;
	private SharedPreferences preferences;
	private SoundPool soundPool;
	private SparseIntArray loadedSFXs;

	public SFXManager(Context context) {
		this.context = context;
		
		if(this.preferences == null)
			this.preferences = context.getSharedPreferences("sounds", Context.MODE_PRIVATE);
		
		if(this.soundPool == null)
			this.soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
		
		if(this.loadedSFXs == null)
			this.loadedSFXs = new SparseIntArray();
	}

	public boolean getSoundEffectsEnabled() {
		return this.preferences.getBoolean("sound_effects", true);
	}
	public void setSoundEffectsEnabled(boolean enabled) {
		this.preferences.edit().putBoolean("sound_effects", enabled).apply();
	}
	public void loadSFX(int sfxResId) {
		// -1 marks a resource that has not been loaded; a second call for the same resource does
		// nothing.
		if(this.loadedSFXs.get(sfxResId, -1) == -1)
			this.loadedSFXs.put(sfxResId, this.soundPool.load(this.context, sfxResId, 1));
	}
	public int playSFX(int sfxResId) {
		return this.playSFX(sfxResId, 1.0f);
	}
	public int playSFX(int sfxResId, float volume) {
		try {
			// Plays only when the resource was loaded and effects are enabled. Any other case, or
			// any exception, returns 0 as the stream id.
			if(this.loadedSFXs.get(sfxResId, -1) != -1 && this.getSoundEffectsEnabled()) { 
				return this.soundPool.play(this.loadedSFXs.get(sfxResId), volume, volume, 1, 0, 1.0f);
			}
		}
		catch(Exception e) {}
		
		return 0;
	}
	public void stopSFX(int streamId) {
		this.soundPool.stop(streamId);
	}
}
