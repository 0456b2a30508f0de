/*
 * Drives one Ball by hand while the MIDlet is paused, so the tests rather than the canvas move the
 * game forward. ball() places a ball with a velocity and records the shared static
 * GameCanvas2.tick as its start. frame() advances that tick, derives the ball's elapsed ticks from
 * it and calls step(). Most tests then check position and velocity after some frames, but the
 * pocket test calls collide directly. Phase changes and new rounds are read from the canvas
 * through Phone.get, and a new round shows as a different object in its ball field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ball carries game 3's ball through the lane, the arcs, the pins and the pockets. */
public class BallTest {
	static GameCanvas2 canvas;

	/** The MIDlet is paused, so its frame loop leaves tick and the game's phase to these tests. */
	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.start();
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		// Gives the pause time to take hold before any test starts changing tick itself.
		Thread.sleep(300);
	}

	/** A ball at x, y with velocity vx, vy, as GameCanvas2 launches it. */
	static Ball ball(int x, int y, int vx, int vy) {
		Ball ball = new Ball(canvas);
		ball.x = x;
		ball.y = y;
		ball.velocity.x = vx;
		ball.velocity.y = vy;
		// Starting from the current tick makes elapsedTicks 0 at launch, whatever tick earlier
		// tests left behind.
		ball.startTick = GameCanvas2.tick;
		return ball;
	}

	/** One frame of game 3's phase 4. */
	static void frame(Ball ball) {
		GameCanvas2.tick++;
		// Recomputed before each step: with startTick 100, three frames give tick 103 and
		// elapsedTicks 3.
		ball.elapsedTicks = GameCanvas2.tick - ball.startTick;
		ball.step();
	}

	@Test
	public void launchRisesUpTheLaneAndTheOuterArcTurnsItLeft() throws Exception {
		// The same lane start, x 117 and y 139, is used by every launch in this class; this one
		// moves straight up at speed 48.
		Ball ball = ball(117, 139, 0, -48);
		int y = ball.y;
		// Ends at the first frame with sideways velocity, or after 30 frames; until then x must
		// stay 117 and y must fall on every frame.
		for (int i = 0; i < 30 && ball.velocity.x == 0; i++) {
			frame(ball);
			if (ball.velocity.x == 0) {
				assertEquals("it rises in the lane", 117, ball.x);
				assertTrue(ball.y < y);
				y = ball.y;
			}
		}
		assertTrue("the outer arc sends it left", ball.velocity.x < 0);
		assertTrue("at the top", ball.y < 35);
	}

	@Test
	public void pinDeflectsAFallingBallAndRestsItOnTop() throws Exception {
		// Pins stand 11 px apart from BONUS_NUMBER_LEFT[1], so this is the third pin; the ball
		// starts 3 px left of it and 12 px above, falling at 2.
		int pinX = LayoutConstants.BONUS_NUMBER_LEFT[1].x + 2 * 11;
		int pinY = LayoutConstants.BONUS_NUMBER_LEFT[1].y;
		Ball ball = ball(pinX - 3, pinY - 12, 0, 2);
		for (int i = 0; i < 5 && ball.velocity.x == 0; i++) {
			frame(ball);
		}
		assertTrue("the pin turns it aside", ball.velocity.x != 0);
		assertTrue("on top of the pin", ball.y <= pinY);
	}

	@Test
	public void targetPocketStartsThePayoutOthersDoNot() throws Exception {
		// The pocket at number n is hit at x = 4 + (n - 1) * 11 + 3, so pocket 4 is x 40, 12 px
		// below BONUS_NUMBER_LEFT[4].y.
		int below = LayoutConstants.BONUS_NUMBER_LEFT[4].y + 12;
		int[] rows = LayoutConstants.MASK_ROLL[0];
		// Clearing payoutRunning first means that a pay shows up only as the flag turning true.
		canvas.selectedSlot = 0;
		canvas.payoutRunning = false;
		ball(4 + (rows[1] - 1) * 11 + 3, below, 0, 3).collide(4 + (rows[1] - 1) * 11 + 3, below, 0, 3);
		assertTrue("pocket " + rows[1] + " pays on slot 0", canvas.payoutRunning);
		canvas.payoutRunning = false;
		// payoutRunning is false again here, so the assertFalse below sees only what this
		// collision does.
		ball(4 + 3 * 11 + 3, below, 0, 3).collide(4 + 3 * 11 + 3, below, 0, 3);
		assertFalse("pocket 4 does not", canvas.payoutRunning);
		canvas.selectedSlot = 1;
		ball(4 + 3 * 11 + 3, below, 0, 3).collide(4 + 3 * 11 + 3, below, 0, 3);
		assertTrue("but it pays on slot 1", canvas.payoutRunning);
		canvas.payoutRunning = false;
	}

	@Test
	public void weakLaunchComesBackToAimingAndTheRightWallEndsTheRound() throws Exception {
		// Keeps the canvas's current ball, so a changed reference marks that the round ended.
		Object before = Phone.get("ball");
		Ball ball = ball(117, 139, 0, -6);
		for (int i = 0; i < 20 && Phone.get("ball") == before; i++) {
			frame(ball);
		}
		assertEquals("a weak launch falls back to aiming", 3, Phone.number("phase"));

		// The ball starts 10 px left of the wall, moving right at 4, and the assert below expects
		// it at wall - 8 after one frame.
		int wall = LayoutConstants.MASK_ROLE[0][0];
		int floor = LayoutConstants.MASK_ROLE[1][1];
		ball = ball(wall - 10, floor - 8, 4, 0);
		frame(ball);
		assertEquals("the right wall ends the round; with no shots left the stats follow", 5, Phone.number("phase"));
		assertEquals(wall - 8, ball.x);
	}

	/** Pins and pockets stand 11 apart, so no launch rests among them, falls out or pays in the lane. */
	@Test
	public void everyLaunchOfTheLadderEndsItsRoundAndNoneInTheLanePays() throws Exception {
		canvas.selectedSlot = 0;
		// Each MASK_START entry is doubled into a launch speed and tried six times.
		for (int s = 0; s < LayoutConstants.MASK_START.length; s++) {
			int v = LayoutConstants.MASK_START[s] << 1;
			for (int run = 0; run < 6; run++) {
				canvas.payoutRunning = false;
				Object before = Phone.get("ball");
				Ball ball = ball(117, 139, 0, -v);
				// The game takes the first step two frames after the launch.
				ball.startTick--;
				boolean leftLane = false;
				// Stops after at most 2000 frames, or as soon as a pocket pays or the canvas
				// replaces its ball.
				for (int i = 0; i < 2000 && !canvas.payoutRunning && Phone.get("ball") == before; i++) {
					frame(ball);
					leftLane |= ball.x != 117;
				}
				assertTrue("launch " + v + " ends its round, not at " + ball.x + "," + ball.y,
						canvas.payoutRunning || Phone.get("ball") != before);
				assertTrue("launch " + v + " pays no pocket from the lane", leftLane || !canvas.payoutRunning);
			}
		}
		// Leaves no payout flag set for the tests that run after this one.
		canvas.payoutRunning = false;
	}
}
