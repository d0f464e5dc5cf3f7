/*
 * Plays game sound effects with matching vibrations, plus a looping background track. The
 * constructor reads the sound, music and vibration settings once and lets the ringer mode override
 * them. It then builds only the enabled parts: the vibrator and its patterns, the music player,
 * and a SoundPool with one loaded sample per effect. Any part left null is skipped by play,
 * pauseMusic and resumeMusic, so a disabled feature stays silent without further checks. release
 * frees the pool and the player.
 */
package com.telretro.dominoeslite.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import com.telretro.dominoeslite.GameConfig;

public final class SoundManager {
	private MediaPlayer musicPlayer; // Media player for music
	private SoundPool soundPool; // Sound effects pool
	
	// Sound IDs
	private int touchSoundId;
	/**
	 * These ids keep their default 0 when sound is off; play reads them only once soundPool is
	 * non-null.
	 */
	private int restSoundId;
	private int fallSoundId;
	private int explosionSoundId;
	private int vanishSoundId;
	private int placeSoundId;
	private int rubbleSoundId;
	private int splitSoundId;
	private int bridgeSoundId;
	private int pusherSoundId;
		
	private Vibrator vibrator = null; // Phone vibrator
	private long[] shortVibration = null; // Rubble vibration pattern
	private long[] longVibration = null; // Split and bridge vibration pattern
	
	public SoundManager(Context context) {
		// Settings are read once here
		boolean soundEnabled = GameConfig.getInstance().isSoundOn();
		boolean musicEnabled = GameConfig.getInstance().isMusicOn();
		boolean stateVibrationEnabled = GameConfig.getInstance().isVibrate();
		AudioManager audioMan; // Establish connection for ringer state check
		Resources res; // For use of resources
		
		// Silent mode or vibrate? First check
		audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Silent mode mutes effects and vibration, and vibrate mode mutes effects only; music
		// follows its own setting in every mode.
		switch (audioMan.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			soundEnabled = false;
			stateVibrationEnabled = false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE: // Phone is in vibration mode; mute sound effects
			soundEnabled = false;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
		default: break;
		}
		
		// Load resources from the package
		res = context.getResources();

		// The vibrator is fetched only here, so a null vibrator later means vibration is off.
		if (stateVibrationEnabled) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrator patterns alternate off and on times in milliseconds, starting with a wait.
			// The short pattern waits 60, buzzes 25, pauses 15, buzzes 40 and so on, lasting 290
			// ms in total, with buzzes peaking at 45 and fading to 10.
			shortVibration = new long[] { 60, 25, 15, 40, 15, 45, 5, 25, 5, 20, 5, 15, 5, 10 };
			longVibration = new long[] { 50, 30, 5, 25, 5, 25, 5, 20, 10, 20, 10, 15, 15, 15 };
		}
		
		if (musicEnabled) {
			// Setup music player
			try {
				// The track is looked up by name at runtime; if create returns null, the next call
				// throws and the catch below logs it, leaving musicPlayer null.
				musicPlayer = MediaPlayer.create(context, res.getIdentifier(
						"deliberate_thought", "raw", context.getPackageName()));
				musicPlayer.setLooping(true);
				musicPlayer.setVolume(5.0f, 5.0f);
				musicPlayer.start();
			} catch (Exception e) {
				Log.w("SoundManager", "Could not start music player: ", e);
			}
		}
		
		if (soundEnabled) {
			// Setup sounds
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			if (soundPool != null) {
				// Build sound effects table
				touchSoundId = soundPool.load(context, res.getIdentifier("blocktouch",
						"raw", context.getPackageName()), 1);
				restSoundId = soundPool.load(context, res.getIdentifier("blockrest",
						"raw", context.getPackageName()), 1);
				fallSoundId = soundPool.load(context, res.getIdentifier("blockfallgnd",
						"raw", context.getPackageName()), 1);
				explosionSoundId = soundPool.load(context, res.getIdentifier("explosion",
						"raw", context.getPackageName()), 1);
				vanishSoundId = soundPool.load(context, res.getIdentifier("vanish",
						"raw", context.getPackageName()), 1);
				placeSoundId = soundPool.load(context, res.getIdentifier("blockplacement",
						"raw", context.getPackageName()), 1);
				rubbleSoundId = soundPool.load(context, res.getIdentifier("rubble",
						"raw", context.getPackageName()), 1);
				splitSoundId = soundPool.load(context, res.getIdentifier("splitter",
						"raw", context.getPackageName()), 1);
				bridgeSoundId = soundPool.load(context, res.getIdentifier("bridger",
						"raw", context.getPackageName()), 1);
				pusherSoundId = soundPool.load(context, res.getIdentifier("pusherpush",
						"raw", context.getPackageName()), 1);
			} else {
				Log.w("SoundManager", "Could not create sound pool");
			}
		}
	}
	
	/**
	 * Only the pool and the music player are released; the vibrator is left alone.
	 */
	public final void release() {
		// Release sound resources
		if (soundPool != null) soundPool.release(); // Release sounds
		if (musicPlayer != null) musicPlayer.release(); // Release media player
	}
	
	// Audio-haptic play scheme
	public final void play(SoundEffect fx) {
		// Every sample plays once, at full volume on both sides and at normal rate. Single buzzes
		// run from 30 ms for placing or pushing up to 300 ms for an explosion, and VANISH has no
		// vibration.
		switch (fx) {
		case BLOCK_TOUCH:
			if (soundPool != null)
				soundPool.play(touchSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Touch
			if (vibrator != null)
				vibrator.vibrate(35); // Touch
			break;
		case BLOCK_REST:
			if (soundPool != null)
				soundPool.play(restSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Domino rest
			if (vibrator != null)
				vibrator.vibrate(45); // Domino rest
			break;
		case BLOCK_FALL_GND:
			if (soundPool != null)
				soundPool.play(fallSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Domino fall
			if (vibrator != null)
				vibrator.vibrate(50); // Domino fall
			break;
		case EXPLOSION:
			if (soundPool != null)
				soundPool.play(explosionSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Explosion
			if (vibrator != null)
				vibrator.vibrate(300); // Explosion
			break;
		case VANISH:
			if (soundPool != null)
				soundPool.play(vanishSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Vanish
			break;
		case PLACEBLOCK:
			if (soundPool != null)
				soundPool.play(placeSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Placing block
			if (vibrator != null)
				vibrator.vibrate(30); // Placing block
			break;
		case RUBBLE:
			if (soundPool != null)
				soundPool.play(rubbleSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Rubble
			if (vibrator != null)
				vibrator.vibrate(shortVibration, -1); // Rubble
			break;
		case SPLIT:
			if (soundPool != null)
				soundPool.play(splitSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Splitting
			if (vibrator != null)
				vibrator.vibrate(longVibration, -1); // Splitting
			break;
		case BRIDGE:
			if (soundPool != null)
				soundPool.play(bridgeSoundId, 1.0f, 1.0f, 0, 0, 1.0f); // Bridging
			if (vibrator != null)
				vibrator.vibrate(longVibration, -1); // Bridging
			break;
		case PUSHER_PUSH:
			if (soundPool != null)
				soundPool.play(pusherSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
			if (vibrator != null)
				vibrator.vibrate(30);
			break;
		}
	}
	
	/**
	 * Both music calls do nothing when music was disabled or the player was never created; start
	 * picks up from the paused position.
	 */
	public final void pauseMusic() {
		// Pause music player
		if (musicPlayer != null) musicPlayer.pause();
	}
	
	public final void resumeMusic() {
		// Resume music player
		if (musicPlayer != null) musicPlayer.start();
	}
}
