/*
 * Runs a PausableTimer with a 2 s duration; the timer starts paused and counts only the running
 * time it has seen at each update(). Traced: 0.6 s paused gives 0, then 1.1 s running gives 1, and
 * 1.1 s paused still gives 1. Another 1.0 s running brings the total to about 2.1 s, so the timer
 * expires, and after that its count stays where it is.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level timer of game 1: only running time counts toward its duration. */
public class PausableTimerTest {
	@Test
	public void pausedTimeIsNotCountedAndTheDurationExpires() throws Exception {
		PausableTimer timer = new PausableTimer(2, false);
		assertTrue("it starts paused", timer.isPaused());
		Thread.sleep(600);
		timer.update();
		assertEquals(0, timer.getElapsedSeconds());

		timer.resume();
		Thread.sleep(1100);
		timer.update();
		assertEquals(1, timer.getElapsedSeconds());
		timer.pause();
		Thread.sleep(1100);
		timer.update();
		assertEquals("paused time is not counted", 1, timer.getElapsedSeconds());
		assertFalse(timer.isExpired());

		timer.resume();
		Thread.sleep(1000);
		timer.update();
		assertTrue("two running seconds reach the duration", timer.isExpired());
		int elapsed = timer.getElapsedSeconds();
		Thread.sleep(1100);
		timer.update();
		assertEquals("an expired timer counts no further", elapsed, timer.getElapsedSeconds());
	}
}
