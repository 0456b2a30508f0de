/**
 * Stopwatch counting wall-clock milliseconds toward a duration given in seconds. It starts paused
 * at zero; after resume, each update adds the time since the previous stamp. Elapsed time
 * therefore grows only when update is called, and it stops growing once the duration is reached.
 */
public final class PausableTimer extends TimerBase {
	public long durationMs;
	private boolean paused = false;
	private long elapsedMs;
	private long resumeTime;

	public PausableTimer(int durationSeconds, boolean unusedFlag) {
		this.durationMs = (durationSeconds * 1000);
		this.paused = true;
		this.elapsedMs = 0L;
		this.resumeTime = System.currentTimeMillis();
	}

	public final void pause() {
		this.paused = true;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final boolean isExpired() {
		if (this.elapsedMs >= this.durationMs)
			return true;
		return false;
	}

	public final void resume() {
		this.paused = false;
		this.resumeTime = System.currentTimeMillis();
	}

	public final void update() {
		if (this.paused)
			return;
		if (isExpired())
			return;
		this.elapsedMs += (System.currentTimeMillis() - this.resumeTime);
		this.resumeTime = System.currentTimeMillis();
	}

	public final int getElapsedSeconds() {
		return (int) this.elapsedMs / 1000;
	}
}
