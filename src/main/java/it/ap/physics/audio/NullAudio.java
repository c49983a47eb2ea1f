/*
 * Every method is empty, so callers can play sounds on the current engine without checking whether
 * sound is on.
 */
package it.ap.physics.audio;

/**
 * The silent sound engine, current while sound is off. SoundEffects overrides every method to
 * play through a SoundPool.
 */
public class NullAudio {
	public void init() {
	}

	public void release() {
	}

	public void playButton() {
	}

	public void playTurn() {
	}

	public void playCrowd() {
	}

	public void playBallHit(int impact) {
	}

	public void playWallHit() {
	}

	public void playPocket() {
	}

	public void playHole() {
	}
}
