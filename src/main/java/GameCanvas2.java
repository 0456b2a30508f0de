/*
 * Runs a fixed-rate game loop on its own thread and hosts three mini-games, plus a chained mode
 * that cycles through them level by level. Each pass of run() advances the update for the current
 * state, requests a repaint and sleeps to hold frameDelay. drawContent() paints from the same
 * fields, and keyPressed() routes input by state either to the menus or to handleGameKey(). The
 * static state, tick and gameType are shared by the loop, painting and key handling, and state is
 * assigned only in setState(), which also reloads images and resets tick. Progress persists in
 * ScoreTable rows rowCount + gameType + 1, and rowCount + 4 for the chained mode, so the init
 * methods must run before entering state 6.
 */
import java.util.Random;

final class GameCanvas2 extends GameCanvas implements Runnable {
	/**
	 * Screen id switched on by run(), drawContent() and keyPressed(): 0 logo and sound choice, 1
	 * splash, 2 menu, 3 rankings, 5 help, 6 play, 7 game selection pages, 8 final result, 9 prize,
	 * 10 about.
	 */
	private static int state = 0;
	/**
	 * The loop in run() keeps going only while the running thread equals this field; being static,
	 * it lets the constructor start at most one loop.
	 */
	private static Thread gameThread = null;
	/**
	 * Reset to 0 by setState() and the init methods, so every delay such as "tick > 30" counts
	 * frames since the last screen or level change.
	 */
	public static int tick = 0; // 游戏主循环变量
	private static long sleepMillis = 0L; // 线程休眠时间
	/**
	 * Cleared only while setState(8) records the final score; keyPressed() ignores all input
	 * meanwhile.
	 */
	private boolean keysEnabled = true;
	/**
	 * Gates requestRepaint() in run(); it is off while setState() swaps images and while the
	 * splash step builds regions.
	 */
	private boolean drawEnabled = true;
	/**
	 * Set for the duration of drawContent(), so run() does not request another repaint while one
	 * is still drawing.
	 */
	private boolean painting = false;
	private int softKeyMiddle;
	/**
	 * Last non-soft-key press and the tick it happened on; game 3 uses the difference from tick
	 * both for held-key repeat and as the spring charge index.
	 */
	private int lastKeyCode = 0;
	private int lastKeyTime = 0;
	private String[] messages = null;
	public boolean messageActive = false;
	private MessageBox messageBox = null;
	/**
	 * Chooses what handleMessageKey() does: 0 resumes play, 1 exits or opens message 2, 2 exits.
	 */
	private int messageState = 0;
	private boolean splashDone = false;
	private int[] menuItems = null;
	/**
	 * Index into menuItems; index 0 is only reachable while showResume is set.
	 */
	private int menuCursor = 1;
	private boolean showResume = false;
	private int rankCursor = 0;
	private int helpPage = 0;
	/**
	 * Maps the selector cursor to a game type and page; the identity mapping means cursor n picks
	 * game n.
	 */
	private static int[] selectorMap = {0, 1, 2, 3};
	private static int selectorCursor = 0;
	/**
	 * Page within state 7: 0 picks a game, 1 to 3 are the option pages of game type subScreen - 1,
	 * 4 is the chained mode page, and 5 to 8 are the confirmation pages reached by adding 4.
	 */
	private static int subScreen = 0;
	/**
	 * 0, 1 and 2 select the three mini-games; 3 only appears as a launch choice and starts the
	 * chained mode.
	 */
	private static int gameType = 0;
	/**
	 * True in the chained mode, whose progress lives in extraScores[3]: column 0 counts cleared
	 * levels, 1 accumulates score, 2 is the running balance.
	 */
	private static boolean advancedMode = false;
	/**
	 * 0 while the sliding animation runs, 1 when the total earns nothing, 2 when prizeIndex names
	 * a prize.
	 */
	private static int prizeState = 0;
	private static int prizeIndex = 0;
	/**
	 * Sub-step of the current game; its meaning differs per gameType, e.g. in game 1 it is 1 while
	 * idle and 2 or 3 during a short delay, and in game 3 it runs from 0 (mode select) through 4
	 * (ball flight) to 5 (stats).
	 */
	private int phase = 1;
	/**
	 * Row into BOX_TIER, BOX_PRICE or BOX_SCORE; in the chained mode it comes from POP_TEXT
	 * indexed by the cleared-level count.
	 */
	private int levelIndex = 1;
	private int score = 0;
	private boolean gameOver = false;
	private boolean levelWon = false;
	private boolean wasPaused = false;
	private boolean introShown = false;
	/**
	 * Two-way choice reused by every game: the active launcher in game 2, the option on mode
	 * select and stats screens.
	 */
	private int cursorSide = 0;
	/**
	 * Copy of the chained balance taken at level start, shown on the intro board with the level
	 * cost subtracted.
	 */
	private int balance = 0;
	private int questionSlots = 6;
	/**
	 * Game 1 has two rows of four cells; positions use cell % 4 for the column and cell / 4 for
	 * the row.
	 */
	private int cellCount = 8;
	private int cellCursor = 0;
	private int selectedOption = 0;
	/**
	 * Target values shown at the top; a matched slot is set to -1 and stays empty once
	 * questionsDrawn reaches the level target.
	 */
	private int[] questionValues = new int[questionSlots];
	/**
	 * Per-cell state machine for game 1. Timed moves happen in run() (1 to 2, 4, 5 to 6, 7 to 8 to
	 * 9, 10 and 12 to 0) and keyed moves in handleGameKey() (0 starts a delay, 2 to 4, 6 to 7, 9
	 * to 10 or 11, 11 to 12 or 0).
	 */
	private int[] cellStates = new int[cellCount];
	private int[] cellItems = new int[cellCount];
	/**
	 * Frames spent in the current cell state; run() increments it for every cell after checking
	 * it, and each transition resets it.
	 */
	private int[] cellTimers = new int[cellCount];
	private int itemDelay = 5;
	private int stepLimit = 3;
	/**
	 * matchCount counts correct answers and questionsDrawn counts values dealt; both are compared
	 * with the level target BOX_TIER[t][0] + (levelIndex % 5) * BOX_TIER[t][2], where t =
	 * levelIndex / 5.
	 */
	private int matchCount = 0;
	private int questionsDrawn = 0;
	/**
	 * For a matched cell, the question slot it emptied, so that slot is refilled when the cell
	 * finishes.
	 */
	private int[] cellQuestionIdx = new int[cellCount];
	private int phaseTimer = 0;
	private int ballsLeft = 0;
	private int ballsUsed = 0;
	/**
	 * Raises a banner for 30 frames just before the scroll speed increases.
	 */
	private boolean speedUp = false;
	private int speedUpTimer = 0;
	/**
	 * Game 2 keeps one entry per launcher in each of these two-element arrays; ballBounced marks a
	 * ball falling after a miss.
	 */
	private boolean[] ballLaunched = new boolean[2];
	private boolean[] scoreFlash = new boolean[2];
	private boolean[] ballBounced = new boolean[2];
	/**
	 * Sideways drift of a falling ball, shared by both launchers and set to +8 or -8 on each miss.
	 */
	private int ballDirX = 0;
	private int[] scoreFlashTimer = new int[2];
	private int[] scoreValue = new int[2];
	private Point[] ballPos = new Point[2];
	private int[] ballBounceCount = new int[2];
	private int[] ballColor = new int[2];
	/**
	 * Frames spent at the current scroll speed; compared with the wave limit in updateLevelTwo().
	 */
	private int dropTimer = 0;
	/**
	 * Offset of the scrolling strip, advanced by waveLevel each frame and wrapped at the strip
	 * image width.
	 */
	private int scrollX = 0;
	/**
	 * Scroll speed in pixels per frame; set to 1 at level start and raised at most to 3.
	 */
	private int waveLevel = 0;
	/**
	 * Where game 3 takes the spring power from: 0 uses the held-key charge, 3 and 4 use
	 * springBase.
	 */
	public int launchMode = 0;
	/**
	 * Game 3 ball; initBallPos() replaces it for each round, which returns it to its starting
	 * position.
	 */
	private Ball ball = new Ball(this);
	private int springPower = 0;
	/**
	 * Initial upward speed, twice springPower, or twice plus one in launch mode 4.
	 */
	private int launchVelocity = 0;
	private boolean ballFired = false;
	private boolean bonusActive = false;
	private boolean bonusReady = false;
	/**
	 * While set, updateLevelThree() counts shotsLeft up toward totalShots by one per frame.
	 */
	public boolean payoutRunning = false;
	private int totalShots = 0;
	private int shotsLeft = 0;
	/**
	 * Shots spent during the current roll; each pays hitCount * 2 * (selectedSlot + 1) at payout.
	 */
	private int hitCount = 0;
	private int bonusTimer = 0;
	private int spinTimer = 0;
	/**
	 * Game 1 countdown, created in initLevelOne(); run() pauses it when the canvas is hidden and
	 * resumes it when it reappears.
	 */
	private PausableTimer levelTimer;
	/**
	 * Press counters and flip flags for the test-mode key combinations.
	 */
	private static int[] keyCounts = new int[4];
	private static boolean[] keyToggles = new boolean[4];
	public static int[][] ballTrail = new int[5000][2];
	/**
	 * Spring power used in launch modes 3 and 4; test keys move it up, or down to a lower bound of
	 * 1.
	 */
	private static int springBase = MASK_SUSPEND[0] + 10;
	private boolean wasShown = true;
	public static Random random = new Random();
	/**
	 * Game 3 multiplier index 0 to 4; it is rerolled every frame in phase 2 and picks the m3_2468
	 * frame, or the m3_10 image for 4.
	 */
	public int selectedSlot = 0;

	/**
	 * Builds and loads the score table, then starts the loop thread only if none exists yet; a
	 * failure to start simply leaves the constructor.
	 */
	public GameCanvas2(Game game) {
		super(game);
		scores = new ScoreTable(this, 6, 5, 4, 4, 9);
		scores.loadScores();
		// Action codes used by the menu FIRE switch: 1 resume, 2 game selection or chained start,
		// 3 rankings, 4 sound toggle, 5 help, 6 about, 7 exit.
		menuItems = new int[]{1, 2, 3, 4, 5, 6, 7};
		messageBox = new MessageBox(this);
		try {
			if (gameThread == null) {
				gameThread = new Thread(this);
				gameThread.start();
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Converts milliseconds into frames with integer division, e.g. 1500 ms at a 150 ms frameDelay
	 * gives 10 frames.
	 */
	public static int toFrames(int ms) {
		return ms / (int) frameDelay;
	}

	public final void run() {
		init();
		long currentTimeMillis = System.currentTimeMillis();
		Thread thread = Thread.currentThread();
		while (thread == gameThread) {
			// wasShown is true if the canvas was shown on the previous pass. So the level timer
			// is paused once when the canvas is hidden or the MIDlet paused, and resumed, with the
			// music restarted, once when it reappears. A hidden pass sleeps a frame, so the loop
			// does not spin and sees the canvas shown again.
			if (!isShown() || Game.paused) {
				if (wasShown && state == 6 && gameType == 0 && !levelWon && !gameOver && !levelTimer.isPaused()) {
					levelTimer.pause();
				}
				wasShown = false;
				try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException ex) {
					break;
				}
			} else {
				if (!wasShown && state == 6 && !levelWon && !gameOver) {
					if (gameType == 0) {
						levelTimer.resume();
					}
					playSoundRepeat(0, -1);
				}
				wasShown = true;

				try {
					switch (state) {
					case 0:
						// The logo stays for 1500 ms of frames; on a first run it waits instead
						// for FIRE, which keyPressed() turns into state 1.
						if (tick >= 1500 / (int) frameDelay) {
							if (!scores.firstRun) {
								setState(1);
							}
						}
						break;
					case 1:
						// Once the splash has been painted, drawing is switched off and
						// buildRegions() is called once, guarded by cacheBuilt.
						if (!cacheBuilt) {
							if (splashDone && drawEnabled) {
								drawEnabled = false;
								buildRegions();
							}
						}
						// Moves to the menu only after loading finishes, the cache is built and
						// 5000 ms of frames have passed; drawing is then switched back on.
						if (loaded && cacheBuilt) {
							if (tick >= 5000 / (int) frameDelay) {
								setState(2);
								drawEnabled = true;
							}
						}
						break;
					case 6:
						switch (gameType) {
						case 0:
							if (levelWon) {
								// Waiting more than 30 frames keeps the level-up popup on screen
								// before the next level replaces it.
								if (tick > 30) {
									System.out.println("isLevelUp");
									if (advancedMode) {
										// Chained mode counts the cleared level, adds the score to
										// both the total and the balance, saves row rowCount + 4
										// and lets resetBonusLevel() pick the next game.
										scores.extraScores[3][0]++;
										scores.extraScores[3][1] += score;
										scores.extraScores[3][2] += score;
										scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
										resetBonusLevel();
										playSoundRepeat(0, -1);
									} else {
										scores.extraScores[0][0]++;
										// Adds the level score plus a time bonus, which is the
										// timer length from BOX_TIER minus the elapsed seconds, so
										// each second used costs one point of bonus.
										scores.extraScores[0][1] += score + BOX_TIER[levelIndex / 5][3] - levelTimer.getElapsedSeconds();
										// After 20 cleared levels, game 1 ends in the final-result
										// state instead of starting another level.
										if (scores.extraScores[0][0] >= 20) {
											setState(8);
										} else {
											scores.saveRow(scores.rowCount + 1, scores.extraScores[0]);
											initLevelOne();
											playSoundRepeat(0, -1);
										}
									}
								}
							} else if (gameOver) {
								if (tick > 30) {
									System.out.println("isLevelOver!! scores.Settings[1]:" + scores.summaryScores[1]);
									// Chained mode files the score in ranking column 0; game 1
									// uses summaryScores[1], which initLevelOne() set to 1.
									int row = advancedMode ? 3 : 0;
									int column = advancedMode ? 0 : scores.summaryScores[1];
									scores.insertScore(column, scores.extraScores[row][1] + score);
									scores.extraScores[row][1] = 0;
									scores.saveRow(scores.rowCount + row + 1, scores.extraScores[row]);
									setState(7);
									// Opens the options page for the finished game: page 1 for
									// game 1, page 4 for the chained mode.
									subScreen = row + 1;
									if (advancedMode) {
										showResume = false;
									}
								}
							} else {
								// The timer resumes at frame 20, the same frame at which the start
								// banner disappears and handleGameKey() begins accepting input.
								if (tick == 20) {
									levelTimer.resume();
								} else {
									// On expiry the break leaves the state switch, so the cells
									// are not updated in this frame; resetting tick starts the
									// 30-frame end delay.
									if (levelTimer.isExpired()) {
										gameOver = true;
										playSound(1);
										tick = 0;
										break;
									}
									levelTimer.update();
								}
								// Advances the timed cell states, e.g. with stepLimit 3 and 8
								// cells a cell in state 1 opens to state 2 after more than 24
								// frames.
								for (int cell = 0; cell < cellCount; cell++) {
									switch (cellStates[cell]) {
									case 1:
										if (cellTimers[cell] > stepLimit * cellCount) {
											cellStates[cell] = 2;
											cellTimers[cell] = 0;
										}
										break;
									case 4:
										if (cellTimers[cell] > 2) {
											cellStates[cell] = 2;
											// A cell in state 4 serves the first cell waiting in
											// state 3: that cell moves to 5 and this one empties;
											// with no cell in state 3 it falls back to 2.
											for (int other = 0; other < cellCount; other++) {
												if (cellStates[other] == 3) {
													cellStates[other] = 5;
													cellStates[cell] = 0;
													cellTimers[other] = 0;
													break;
												}
											}
										}
										break;
									case 5:
										if (cellTimers[cell] > 10) {
											cellStates[cell] = 6;
											cellTimers[cell] = 0;
										}
										break;
									case 7:
										if (cellTimers[cell] > 2) {
											cellStates[cell] = 8;
											cellTimers[cell] = 0;
										}
										break;
									case 8:
										if (cellTimers[cell] > 10) {
											cellStates[cell] = 9;
											cellTimers[cell] = 0;
										}
										break;
									case 10:
										// A correct answer shows for more than itemDelay frames,
										// then empties the cell, counts the match, refills its
										// question slot and awards 10 points.
										if (cellTimers[cell] > itemDelay) {
											cellStates[cell] = 0;
											matchCount++;
											fillQuestionSlot(cellQuestionIdx[cell]);
											score += 10;
											cellTimers[cell] = 0;
										}
										break;
									case 12:
										// A wrong answer costs 5 points after its display;
										// dropping below zero ends the level.
										if (cellTimers[cell] > 5) {
											cellStates[cell] = 0;
											score -= 5;
											if (score < 0) {
												gameOver = true;
												playSound(1);
												tick = 0;
											}
											cellTimers[cell] = 0;
										}
										break;
									default:
										break;
									}
									cellTimers[cell]++;
								}
								// Phases 2 and 3 delay the key action by stepLimit frames;
								// handleGameKey() ignores input outside phase 1, so cellCursor
								// still points at the chosen cell.
								switch (phase) {
								case 2:
									if (phaseTimer >= stepLimit) {
										cellStates[cellCursor] = 1;
										cellTimers[cellCursor] = 0;
										phase = 1;
									}
									phaseTimer++;
									break;
								case 3:
									if (phaseTimer >= stepLimit) {
										cellStates[cellCursor] = 3;
										cellTimers[cellCursor] = 0;
										phase = 1;
									}
									phaseTimer++;
									break;
								default:
									break;
								}
							}
							break;
						case 1:
							updateLevelTwo();
							break;
						case 2:
							updateLevelThree();
							break;
						default:
							break;
						}
						break;
					case 8:
						if (tick > 50) {
							setState(2);
						}
						break;
					case 9:
						// Waits until tick * 10 - 264 reaches 0, which at tick 27 is when the last
						// of the five sliding prize frames, drawn at tick * 10 - 4 * 66, reaches x
						// 0.
						if (prizeState == 0 && (tick * 10 - 264) >= 0) {
							System.out.println("scores.saveData[" + gameType + "][1]:" + scores.extraScores[gameType][1] + " + " + score);
							// BOX_REWARD[gameType - 1] holds ascending thresholds; only game
							// types 1 and 2 reach state 9, so only rows 0 and 1 are read. Passing
							// entry 0 wins. k is the band the total falls in (total <= entry j
							// gives k = j - 1), or 2 if the total exceeds every entry checked.
							if (scores.extraScores[gameType][1] + score > BOX_REWARD[gameType - 1][0]) {
								prizeState = 2;
								int k = 2;
								for (int j = 1; j < BOX_REWARD[gameType - 1].length; j++) {
									if (scores.extraScores[gameType][1] + score <= BOX_REWARD[gameType - 1][j]) {
										k = j - 1;
										break;
									}
								}
								if (k < 2) {
									// prizeIndex 0 to 9 picks a gifts1 frame and name, and 10 the
									// gifts2 image; k = 1, for example, gives a random index 5 to
									// 9, and prizeIndex / 5 picks the prize rank text.
									prizeIndex = k * 5 + Math.abs(random.nextInt() % 5);
								} else {
									prizeIndex = k * 5;
								}
							} else {
								prizeState = 1;
							}
							// The score is added only after the threshold test, which already used
							// the same sum.
							scores.extraScores[gameType][1] += score;
							System.out.println("scores.saveData[" + gameType + "][1]:" + scores.extraScores[gameType][1]);
							tick = 0;
						}
						break;
					default:
						break;
					}
					// Each frame's deadline advances by frameDelay from the previous deadline; if
					// it is off by more than a frame, after a stall or clock jump, it restarts
					// from now. E.g. an 80 ms frame whose update took 30 ms sleeps 50 ms, never
					// less than 1 ms.
					if (drawEnabled && !painting) {
						requestRepaint();
					}
					tick++;
					if (Math.abs(sleepMillis = (currentTimeMillis += frameDelay) - System.currentTimeMillis()) > frameDelay) {
						currentTimeMillis = System.currentTimeMillis();
					}
					Thread.sleep(Math.max(1L, sleepMillis));
				} catch (Exception ex) {
					break;
				}
			}
		}
	}

	/**
	 * Advances game 2, where two launchers send balls up a slanted track toward a scrolling strip
	 * of 35-pixel columns. After the 40-frame intro board, phase 1 moves balls, scores hits,
	 * raises the scroll speed in waves and settles the round once no balls remain. The strip
	 * scroll runs in every phase except during the intro.
	 */
	private void updateLevelTwo() {
		if (introShown) {
			if (tick > 40) {
				introShown = false;
				tick = 0;
			}
			return;
		} else {
			switch (phase) {
			case 1:
				for (int index = 0; index < 2; index++) {
					if (ballLaunched[index]) {
						// ballBounceCount counts frames since launch or since the miss and drives
						// the acceleration in both directions.
						ballBounceCount[index]++;
						if (ballBounced[index]) {
							// A missed ball falls 2 * count pixels per frame and drifts sideways;
							// after 5 frames initBall() returns it to its launcher.
							ballPos[index].y += ballBounceCount[index] << 1;
							ballPos[index].x += ballDirX;
							if (ballBounceCount[index] > 5) {
								initBall(index);
							}
						} else {
							// A rising ball climbs count - 1 pixels per frame, and x is
							// interpolated on the line from BOTTOM to TOP, so a ball halfway up in
							// y is halfway across in x.
							ballPos[index].y -= ballBounceCount[index] - 1;
							ballPos[index].x = BALL_BACKGROUND_BOTTOM[index].x + ((BALL_BACKGROUND_BOTTOM[index].y - ballPos[index].y) * (BALL_BACKGROUND_TOP[index].x - BALL_BACKGROUND_BOTTOM[index].x) / (BALL_BACKGROUND_BOTTOM[index].y - BALL_BACKGROUND_TOP[index].y));
							if (ballPos[index].y <= BALL_BACKGROUND_TOP[index].y) {
								ballPos[index].y = BALL_BACKGROUND_TOP[index].y;
								ballPos[index].x = BALL_BACKGROUND_BOTTOM[index].x + ((BALL_BACKGROUND_BOTTOM[index].y - ballPos[index].y) * (BALL_BACKGROUND_TOP[index].x - BALL_BACKGROUND_BOTTOM[index].x) / (BALL_BACKGROUND_BOTTOM[index].y - BALL_BACKGROUND_TOP[index].y));
								int slot = -1;
								int side = 0;
								// Tests the ball centre (x + 4) against nine 35-pixel columns in
								// both drawn copies of the strip: the one at scrollX and the one a
								// full image width to its left.
								for (int col = 0; col < 9; col++) {
									if (ballPos[index].x + 4 > scrollX + col * 35 && ballPos[index].x + 4 < scrollX + (col + 1) * 35) {
										side = 0;
										slot = col;
										break;
									}
									if (ballPos[index].x + 4 > (scrollX - getImageWidth("m2_animals") + (col * 35)) && ballPos[index].x + 4 < (scrollX - getImageWidth("m2_animals") + ((col + 1) * 35))) {
										side = 1;
										slot = col;
										break;
									}
								}
								if (slot != -1) {
									int base = (side == 0) ? scrollX : (scrollX - getImageWidth("m2_animals"));
									int hitX = base + slot * 35 + BALL_ORIGIN_LOWER.x;
									// Counts as a hit only if |hitX - arm x| < BALL_FRAME[0] -
									// 10. With a spacing of 30, hitX must lie within 19 px of the
									// arm.
									if (hitX + BALL_FRAME[0] - BALL_TIMER[index].x > 10 && BALL_TIMER[index].x + BALL_FRAME[0] - hitX > 10) {
										// If the ball span from x + 4 to x + 14 lies inside the
										// target span it scores 10, otherwise 5.
										if (hitX < ballPos[index].x + 4 && hitX + BALL_FRAME[0] > ballPos[index].x + 4 + 10) {
											scoreValue[index] = 10;
											score += 10;
										} else {
											scoreValue[index] = 5;
											score += 5;
										}
										scoreFlash[index] = true;
										initBall(index);
									} else {
										// A miss turns the ball around one pixel below the top;
										// launcher 1 always drifts right, launcher 0 goes left or
										// right at random.
										ballPos[index].y = BALL_BACKGROUND_TOP[index].y + 1;
										ballPos[index].x = BALL_BACKGROUND_BOTTOM[index].x + ((BALL_BACKGROUND_BOTTOM[index].y - ballPos[index].y) * (BALL_BACKGROUND_TOP[index].x - BALL_BACKGROUND_BOTTOM[index].x) / (BALL_BACKGROUND_BOTTOM[index].y - BALL_BACKGROUND_TOP[index].y));
										ballBounceCount[index] = 0;
										ballBounced[index] = true;
										ballDirX = index == 1 ? 8 : (Math.abs(random.nextInt() % 2) == 0 ? 8 : -8);
									}
								}
							}
						}
						// This runs in the frame the last ball is reset, so the 30-frame end delay
						// below counts from here.
						if (ballsLeft == 0 && !ballLaunched[0] && !ballLaunched[1]) {
							tick = 0;
						}
					}
					if (scoreFlash[index]) {
						if (scoreFlashTimer[index] > 15) {
							scoreFlash[index] = false;
							scoreFlashTimer[index] = 0;
						}
						scoreFlashTimer[index]++;
					}
				}
				if (waveLevel < 3) {
					// The wave length is twice BOX_PRICE[levelIndex][waveLevel + 1] in chained
					// mode, or 200 frames otherwise; the banner starts 16 to 19 frames before the
					// end and the speed rises at the limit.
					int limit = (advancedMode ? BOX_PRICE[levelIndex][waveLevel + 1] : 100) << 1;

					if (dropTimer > limit - 20 && dropTimer < limit - 15) {
						speedUp = true;
						speedUpTimer = 0;
					} else if (dropTimer >= limit) {
						waveLevel++;
						dropTimer = 0;
					}
				}

				if (speedUp) {
					speedUpTimer++;
					if (speedUpTimer >= 30) {
						speedUp = false;
						speedUpTimer = 0;
					}
				}

				if (ballsLeft == 0 && !ballLaunched[0] && !ballLaunched[1]) {
					if (advancedMode) {
						if (!levelWon && !gameOver) {
							// The first pass decides win or loss against the level goal
							// BOX_PRICE[levelIndex][4] and resets tick; the next branch commits
							// once 30 more frames have passed.
							if (score < BOX_PRICE[levelIndex][4]) {
								gameOver = true;
								playSound(1);
							} else {
								levelWon = true;
								playSound(2);
							}
							ballsUsed = 0;
							tick = 0;
						} else if (tick > 30) {
							scores.extraScores[3][1] += score;
							// Charges the level cost, the same value shown as the cost on the
							// intro board.
							scores.extraScores[3][2] -= BOX_PRICE[levelIndex][0];
							scores.extraScores[3][3] = ballsLeft;
							if (levelWon) {
								scores.extraScores[3][0]++;
								scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
								resetBonusLevel();
								playSoundRepeat(0, -1);
							} else if (gameOver) {
								scores.insertScore(0, scores.extraScores[3][1]);
								// Stepping the count back by one turns a game 2 level (count % 3
								// == 1) into a game 1 level for the next chained run.
								scores.extraScores[3][0]--;
								scores.extraScores[3][1] = 0;
								scores.extraScores[3][2] = 0;
								scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
								setState(7);
								subScreen = 4;
								if (advancedMode) {
									showResume = false;
								}
							}
							score = 0;
						}
					} else if (tick > 30) {
						// Ranking column 2 * gameType + summaryScores[7] separates the 15-ball and
						// 45-ball choices; the round then shows the stats screen in phase 2.
						scores.insertScore(2 * gameType + scores.summaryScores[7], score);
						scores.extraScores[gameType][1] += score;
						score = 0;
						scores.extraScores[gameType][2] = 0;
						scores.extraScores[gameType][3] = ballsLeft;
						scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
						ballsUsed = 0;
						phase = 2;
					}
				}
				dropTimer++;
				break;
			default:
				break;
			}
		}
		// Scroll speed equals waveLevel; the modulo keeps scrollX inside one strip width, so the
		// two drawn copies cover the screen.
		scrollX += waveLevel;
		scrollX %= getImageWidth("m2_animals");
	}

	/**
	 * Advances game 3: phase 2 rolls the multiplier slot while FIRE spends shots, phase 3 charges
	 * the spring, and phase 4 flies the ball until the ball code restarts the round. A running
	 * payout adds the winnings, and the level is settled after a 30-frame delay.
	 */
	private void updateLevelThree() {
		if (introShown) {
			if (tick > 40) {
				introShown = false;
				tick = 0;
			}
			return;
		} else {
			switch (phase) {
			case 2:
				if (bonusActive) {
					// The hit animation lasts 6 frames; drawContent() shows frame bonusTimer / 2.
					bonusTimer++;
					if (bonusTimer >= 6) {
						bonusTimer = 0;
						bonusActive = false;
						bonusReady = false;
					}
				}
				// weighted random pick of the bonus slot
				int roll = Math.abs(random.nextInt() % 100);
				// Weights are added from the last entry downward until their sum exceeds the roll,
				// and selectedSlot is the last index added; a roll below the last weight therefore
				// picks the last slot.
				int weightIndex = SPLASH_MATRIX_DEVIATION.length - 1;
				int sum = 0;
				while (roll >= sum) {
					if (weightIndex < 0) {
						break;
					}
					sum += SPLASH_MATRIX_DEVIATION[weightIndex];
					selectedSlot = weightIndex;
					weightIndex--;
				}
				break;
			case 3:
				// While a key is held, its action repeats every frame; keyHeld is set on press and
				// cleared on release. Holding fire this way charges the spring, and phase 4 starts
				// only after release.
				if (keyHeld && tick - lastKeyTime > 0) {
					handleGameKey(lastKeyCode);
					break;
				}
				if (ballFired && (tick - lastKeyTime > 0)) {
					phase = 4;
				}
				break;
			case 4:
				// ball.startTick holds the tick of the launch or of the last bounce, so elapsedTicks is the
				// number of frames since then.
				ball.elapsedTicks = tick - ball.startTick;
				springPower = MASK_SUSPEND[0];
				ball.step();
				break;
			default:
				break;
			}
			if (payoutRunning) {
				if (spinTimer == 0) {
					// Winnings are hitCount * 2 * (selectedSlot + 1); e.g. 3 hits on slot 1 pay
					// 12, and totalShots becomes the shot count to reach.
					totalShots = shotsLeft + ((hitCount << 1) * (selectedSlot + 1));
					score += (hitCount << 1) * (selectedSlot + 1);
					// Outside chained mode the score is capped at 999, matching the three-digit
					// display.
					if (!advancedMode && score > 999) {
						score = 999;
					}
					spinTimer++;
					// In chained mode reaching BOX_SCORE[levelIndex][2] wins; phase 1 stops
					// further play while the win delay runs.
					if (advancedMode && score >= BOX_SCORE[levelIndex][2]) {
						levelWon = true;
						playSound(2);
						phase = 1;
						tick = 0;
					}
					System.out.println("level:" + levelIndex + " " + levelIndex + " " + BOX_SCORE[levelIndex][2]);
					System.out.println("m3_winningBallNum: " + totalShots + " m3_totalBallNum: " + shotsLeft);
				}
				if (shotsLeft < totalShots) {
					shotsLeft++;
				} else {
					payoutRunning = false;
					spinTimer = 0;
				}
			}
			if (levelWon && tick > 30) {
				scores.extraScores[3][0]++;
				scores.extraScores[3][1] += score;
				// The count was just incremented, so POP_TEXT at count - 1 is the level just
				// finished, whose cost is charged.
				scores.extraScores[3][2] -= BOX_SCORE[POP_TEXT[scores.extraScores[3][0] - 1]][0];
				scores.extraScores[3][3] = 0;
				score = 0;
				scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
				if (scores.extraScores[3][0] == 20) {
					setState(8);
				} else {
					resetBonusLevel();
					playSoundRepeat(0, -1);
				}
			} else if (gameOver && tick > 30) {
				scores.insertScore(0, scores.extraScores[3][1] + score);
				// Game 3 in chained mode only occurs at counts where count % 3 == 2 or at count
				// 19, so subtracting 2, or 1 at 19, lands on a game 1 level for the next chained
				// run.
				if (scores.extraScores[3][0] == 19) {
					scores.extraScores[3][0]--;
				} else {
					scores.extraScores[3][0] -= 2;
				}
				scores.extraScores[3][1] = 0;
				scores.extraScores[3][2] = 0;
				scores.extraScores[3][3] = 0;
				score = 0;
				scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
				setState(7);
				subScreen = 4;
				if (advancedMode) {
					showResume = false;
				}
			}
		}
	}

	/**
	 * Paints the current state into the back buffer: menus and pages from fixed layout points, and
	 * each game from the same fields the update code changes. painting is raised while drawing,
	 * and an exception ends the frame, clears the flag and is logged with the state.
	 */
	public final void drawContent() {
		try {
			painting = true;
			setColor(0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			switch (state) {
			case 0:
				if (imageCache.get("0logo.png") != null) {
					setColor(0);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					// On a first run the logo sits at y 50 to leave room for the sound choice
					// below it; otherwise it is centred.
					int[] logoPos = {(getWidth() - getImageWidth("0logo")) / 2, scores.firstRun ? 50 : (getHeight() - getImageHeight("0logo")) / 2};
					int[] soundPos = {logoPos[0] + (getImageWidth("0logo") - getImageWidth("0sound")) / 2, logoPos[1] + getImageHeight("0logo") + 30};
					drawImage("0logo", logoPos[0], logoPos[1]);
					if (scores.firstRun) {
						drawImage("0sound", soundPos[0], soundPos[1]);
						setColor(65535);
						// The highlight box moves by 55 pixels between the two sound options:
						// value 1 gives offset 0 and value 0 gives 55.
						graphics.drawRect(soundPos[0] + SYS_FRAMEORIGIN[0] + ((scores.summaryScores[0] + 1) % 2) * 55, soundPos[1] + SYS_FRAMEORIGIN[1], SYS_TITLELEFT_OFFSET[0], SYS_TITLELEFT_OFFSET[1]);
					}
				} else {
					String loading = "Loading...";
					setFontSize(1);
					int textWidth = font.stringWidth(loading) + 2;
					setColor(26265);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					drawTextColor(loading, (getWidth() - textWidth) / 2, (getHeight() << 2) / 5, 16777215);
				}
				break;
			case 1:
				if (imageCache.get("splash.png") != null) {
					setColor(0);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					drawCentered("splash");
					// Signals run() that the splash is on screen, so the region build can start.
					splashDone = true;
				}
				break;
			case 2:
				drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
				drawImage("arr1", SYS_LOGO.x, SYS_LOGO.y + menuCursor * 18);
				// Menu frames 1 to 8 are always drawn and frame 0 only with showResume; the arrow
				// moves 18 pixels per cursor step.
				for(int item = showResume ? 0 : 1;item < 9;item++) {
					drawFrame("menu", SYS_ANCHOR_TITLELEFT.x, SYS_ANCHOR_TITLELEFT.y + item * getFrameHeight("menu"),item);
				}
				if (scores.summaryScores[6] == 1) {
					drawImage("menu_m", SYS_SOUND.x, SYS_SOUND.y);
				}
				if (scores.summaryScores[0] == 0) {
					drawImage("off", SYS_HELP.x, SYS_HELP.y);
				}
				break;
			case 3:
				drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
				drawFrame("board1", SYS_ANCHOR_PLAYBUTTON.x, SYS_ANCHOR_PLAYBUTTON.y, 4);
				drawImage("board3", MENU_BACKGROUND.x, MENU_BACKGROUND.y);
				drawFrame("rank_w", MENU_TITLE.x, MENU_TITLE.y, rankCursor);
				drawFrame("arr3", MENU_POINTS[0].x, MENU_POINTS[0].y, 1);
				drawFrame("arr3", MENU_POINTS[1].x, MENU_POINTS[1].y, 0);
				drawImage("back", getWidth() - getImageWidth("back"), getHeight() - getImageHeight("back"));
				for(int place = 0;place < scores.columnCount;place++) {
					drawSignedNumber("no3", scores.scores[rankCursor][place], MENU_COMMAND.x, MENU_COMMAND.y + place * 14, 0, false);
				}
				break;
			case 5:
				drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
				drawCentered("help" + (helpPage + 1));
				break;
			case 6:
				switch (gameType) {
				case 0:
					drawImage("m1_bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
					if (advancedMode) {
						// Ten times the level target, i.e. the points gained when every question
						// is matched at 10 each.
						int tierScore = (BOX_TIER[levelIndex / 5][0] + (levelIndex - levelIndex / 5 * 5) * BOX_TIER[levelIndex / 5][2]) * 10;
						drawImage("m1_bg1", SYS_ORIGIN.x, SYS_ORIGIN.y);
						drawNumber("no1", scores.extraScores[3][0] + 1, MOLE_WEED.x, MOLE_WEED.y, 0, 2, 0);
						drawSignedNumber("no1", scores.extraScores[3][2] + score, MOLE_SHELL.x, MOLE_SHELL.y, 0, false);
						drawSignedNumber("no1", scores.extraScores[3][2] + tierScore, MOLE_CORAL.x, MOLE_CORAL.y, 0, false);
						// The bar width is proportional to the seconds left, e.g. 15 s used of 60
						// s leaves 3/4 of MOLE_TICK[0]; the clip cuts the bar image to that width.
						int barWidth = MOLE_TICK[0] * (int) (levelTimer.durationMs / 1000L - levelTimer.getElapsedSeconds()) / (int) (levelTimer.durationMs / 1000L);
						graphics.setClip(MOLE_CORAL_LEFT.x, MOLE_CORAL_LEFT.y, barWidth, MOLE_TICK[1]);
						drawImage("m1_bar", MOLE_CORAL_LEFT.x, MOLE_CORAL_LEFT.y);
						graphics.setClip(0, 0, getWidth(), getHeight());
					} else {
						drawNumber("no1", levelIndex + 1, MOLE_SAND.x, MOLE_SAND.y, 0, 2, 0);
						drawSignedNumber("no1", score, MOLE_RIGHT.x, MOLE_RIGHT.y, 0, false);
						int barWidth = MOLE_TICK[0] * (int) (levelTimer.durationMs / 1000L - levelTimer.getElapsedSeconds()) / (int) (levelTimer.durationMs / 1000L);
						graphics.setClip(MOLE_STAR.x, MOLE_STAR.y, barWidth, MOLE_TICK[1]);
						drawImage("m1_bar", MOLE_STAR.x, MOLE_STAR.y);
						graphics.setClip(0, 0, getWidth(), getHeight());
					}
					if (phase == 1 || phase == 3) {
						drawImage("m1_tool1", MOLE_OUTMOLE.x, MOLE_OUTMOLE.y);
					}
					// The cursor outline is drawn only for states below 4 or from 12 up.
					if (cellStates[cellCursor] < 4 || cellStates[cellCursor] >= 12) {
						graphics.drawRect(MOLE_SCORE.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_SCORE.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1], MOLE_HEAD_SIZE[0], MOLE_HEAD_SIZE[1]);
					}
					// Cells are drawn row by row; the cursor tools are drawn after row 0 and again
					// after row 1 when the cursor is in row 1, so they sit over the cells of the
					// cursor's own row.
					for (int half = 0; half < 2; half++) {
						for (int cell = half << 2; cell < (half + 1) << 2; cell++) {
							switch (cellStates[cell]) {
							case 1:
								drawImage("m1_outside0", MOLE_SCORE.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_SCORE.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								break;
							case 2:
								drawImage("m1_outside1", MOLE_SCORE.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_SCORE.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								break;
							case 3:
								drawImage("m1_outside1", MOLE_SCORE.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_SCORE.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								drawFrame("m1_inside1", MOLE_LIFE.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_LIFE.y + (cell / 4) * MOLE_HOLE_SIZE[1], cellItems[cell]);
								break;
							case 4:
								drawImage("m1_outside2", MOLE_TIMER.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_TIMER.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								break;
							case 5:
								drawImage("m1_outside3", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								drawFrame("m1_item", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y, cellItems[cell]);
								break;
							case 6:
								drawImage("m1_outside4", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								drawFrame("m1_item", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y, cellItems[cell]);
								break;
							case 7:
								drawImage("m1_outside4", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1] - 2);
								drawFrame("m1_item", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y - 2, cellItems[cell]);
								break;
							case 8:
								drawImage("m1_outside5", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								drawFrame("m1_item", MOLE_LEVEL.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_LEVEL.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y, cellItems[cell]);
								if (cellTimers[cell] > 6 && cellTimers[cell] % 2 == 0) {
									drawImage("m1_hot", MOLE_PANEL.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_PANEL.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								}
								break;
							case 9:
								drawImage("m1_outside6", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1] + 6);
								drawFrame("m1_item", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y + 6 - cellTimers[cell] % 2, cellItems[cell]);
								if (cellTimers[cell] % 2 == 0) {
									drawImage("m1_hot", MOLE_PANEL.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_PANEL.y + (cell / 4) * MOLE_HOLE_SIZE[1] - (MOLE_LEVEL.y - MOLE_HINT.y) + 6);
								}
								break;
							case 10:
								drawImage("m1_outside6", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								drawFrame("m1_item", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y, cellItems[cell]);
								drawImage("m1_true", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT_HIGH.x, MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT_HIGH.y - 4 * cellTimers[cell]);
								break;
							case 11:
								drawImage("m1_outside6", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1]);
								drawFrame("m1_item", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT.x, MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT.y, cellItems[cell]);
								drawImage("m1_fault", MOLE_HINT.x + (cell % 4) * MOLE_HOLE_SIZE[0] + MOLE_SHIFT_HIGH.x, MOLE_HINT.y + (cell / 4) * MOLE_HOLE_SIZE[1] + MOLE_SHIFT_HIGH.y);
								break;
							case 12:
								drawSignedNumber("no2", -5, MOLE_SCORE.x + (cell % 4) * MOLE_HOLE_SIZE[0], MOLE_SCORE.y + (cell / 4) * MOLE_HOLE_SIZE[1] - 4 * cellTimers[cell], 0, false);
								break;
							default:
								break;
							}
						}
						if (cellCursor < 4 && half == 1) {
							break;
						}
						switch (cellStates[cellCursor]) {
						case 5:
						case 6:
						case 8:
						case 9:
							drawFrame("m1_tool3", MOLE_LEFT.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_LEFT.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1], 0);
							break;
						case 7:
							if (cellTimers[cellCursor] < 5) {
								drawFrame("m1_tool3", MOLE_LEFT.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_LEFT.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1], cellTimers[cellCursor] % 2);
							} else {
								drawFrame("m1_tool3", MOLE_LEFT.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_LEFT.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1], 0);
							}
							break;
						case 10:
						case 11:
							drawFrame("m1_tool3", MOLE_LEFT.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_LEFT.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1], 1);
							break;
						default:
							break;
						}
						switch (phase) {
						case 2:
							drawImage("m1_tool2", MOLE_DOWN.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_DOWN.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1]);
							break;
						case 3:
							drawFrame("m1_inside2", MOLE_BUBBLE.x + (cellCursor % 4) * MOLE_HOLE_SIZE[0], MOLE_BUBBLE.y + (cellCursor / 4) * MOLE_HOLE_SIZE[1], cellItems[cellCursor]);
							break;
						default:
							break;
						}
					}
					for (int slot = 0; slot < questionSlots; slot++) {
						if (questionValues[slot] != -1) {
							drawFrame("m1_question", MOLE_OFF.x + slot * 20, MOLE_OFF.y, questionValues[slot]);
						}
					}
					if (levelWon) {
						if (advancedMode) {
							int[] popup = {(getWidth() - getImageWidth("levelup")) / 2, (getHeight() - getImageHeight("levelup")) / 2};
							// The popup rises after frame 10 and by tick 20 reaches y 40, since
							// popup[1] - (popup[1] - 40) = 40.
							int rise = tick >= 10 ? ((tick - 10) * (popup[1] - 40)) / 10 : 0;
							int boardX = (getWidth() - getImageWidth("board7")) / 2;
							drawImage("levelup", popup[0], popup[1] - rise);
							drawImage("board7", boardX, popup[1] + MOLE_HOOK.y);
							drawSignedNumber("no1", scores.extraScores[3][2] + score, boardX + MOLE_HOOK_LEFT.x, popup[1] + MOLE_HOOK_LEFT.y, 0, false);
						} else {
							int[] popup = {(getWidth() - getImageWidth("m1_levelup")) / 2, (getHeight() - getImageHeight("m1_levelup")) / 2};
							int total = scores.extraScores[0][1] + score + BOX_TIER[levelIndex / 5][3] - levelTimer.getElapsedSeconds();
							drawImage("m1_levelup", popup[0], popup[1]);
							drawSignedNumber("m1_no", score, popup[0] + MOLE_FRAME[0].x, popup[1] + MOLE_FRAME[0].y, 1, false);
							drawSignedNumber("m1_no", BOX_TIER[levelIndex / 5][3] - levelTimer.getElapsedSeconds(), popup[0] + MOLE_FRAME[1].x, popup[1] + MOLE_FRAME[1].y, 1, false);
							drawSignedNumber("m1_no", total, popup[0] + MOLE_FRAME[2].x, popup[1] + MOLE_FRAME[2].y, 1, false);
						}
					} else if (gameOver) {
						int[] popup = {(getWidth() - getImageWidth("m1_gameover")) / 2, (getHeight() - getImageHeight("m1_gameover")) / 2};
						int total = scores.extraScores[0][1] + score;
						drawImage("m1_gameover", popup[0], popup[1]);
						drawSignedNumber("m1_no", total, popup[0] + MOLE_ROCK.x, popup[1] + MOLE_ROCK.y, 1, false);
					} else if (tick < 20) {
						drawCentered("m1_start");
					}
					break;
				case 1:
					if (phase == 0) {
						drawModeSelect();
					} else if(phase == 2){
						drawLevelStats();
					} else {
						drawImage("m2_bg1", BALL_ORIGIN.x, BALL_ORIGIN.y);
						// The strip is drawn at scrollX and one width to its left, so the
						// wraparound shows no gap.
						if (scrollX < getWidth()) {
							drawImage("m2_animals", scrollX, BALL_ORIGIN_LOW.y);
						}
						if (scrollX > 0) {
							drawImage("m2_animals", scrollX - getImageWidth("m2_animals"), BALL_ORIGIN_LOW.y);
						}
						drawImage("m2_bg2", BALL_PIVOT.x, BALL_PIVOT.y);
						if (advancedMode) {
							drawImage("m2_lv", BALL_ROLLER.x, BALL_ROLLER.y);
							drawNumber("no1", scores.extraScores[3][0] + 1, BALL_ROLLER.x + BALL_SAND.x, BALL_ROLLER.y + BALL_SAND.y, 0, 2, 0);
							drawNumber("no1", scores.extraScores[3][1] + score, MOLE_CYMBAL.x, MOLE_CYMBAL.y, 0, 4, 0);
							drawNumber("no1", scores.extraScores[3][1] + BOX_PRICE[levelIndex][4], MOLE_UP.x, MOLE_UP.y, 0, 4, 0);
							drawImage("goal", MOLE_ON.x, MOLE_ON.y);
						} else {
							drawNumber("m3_no", score, BALL_DHCMLEDS.x, BALL_DHCMLEDS.y, 0, 3, 13);
						}
						drawImage("m2_ballno", BALL_PINS.x, BALL_PINS.y);
						drawNumber("no1", ballsLeft, BALL_PINS.x + BALL_ONOFF.x, BALL_PINS.y + BALL_ONOFF.y, 0, 2, 0);
						for (int index = 0; index < 2; index++) {
							// Picks one of three ball size rows from how far the ball has risen,
							// starting at row 2 at the launcher; the frame is row * 4 plus the
							// ball colour.
							int frameRow = 2 - ((BALL_BACKGROUND_BOTTOM[index].y - ballPos[index].y) * 3) / (BALL_BACKGROUND_BOTTOM[index].y - BALL_BACKGROUND_TOP[index].y);
							if (ballLaunched[index]) {
								drawFrame("m2_ball", ballPos[index].x, ballPos[index].y, frameRow * 4 + ballColor[index]);
							}
							if (ballBounced[index] && ballBounceCount[index] == 5) {
								drawFrame("m2_wave", ballPos[index].x + BALL_SHADOW.x, ballPos[index].y + BALL_SHADOW.y, ballDirX < 0 ? 0 : 1);
							}
							if (scoreFlash[index]) {
								drawSignedNumber("no2", scoreValue[index], BALL_TIMER[index].x, BALL_TIMER[index].y - scoreFlashTimer[index], 0, true);
							}
						}
						drawFrame("m2_hand", BALL_PIVOT.x + BALL_BOARD[cursorSide].x, BALL_PIVOT.y + BALL_BOARD[cursorSide].y, ballLaunched[cursorSide] ? 1 : 0);
						if (speedUp && dropTimer % 10 < 8) {
							drawImage("m2_speedup", BALL_BENCH[advancedMode ? 1 : 0].x, BALL_BENCH[advancedMode ? 1 : 0].y);
						}
						if (levelWon) {
							int[] popup = {(getWidth() - getImageWidth("levelup")) / 2, (getHeight() - getImageHeight("levelup")) / 2};
							int rise = tick >= 10 ? ((tick - 10) * (popup[1] - 40)) / 10 : 0;
							drawImage("levelup", popup[0], popup[1] - rise);
						} else if (gameOver) {
							int[] popup = {(getWidth() - getImageWidth("board4")) / 2, (getHeight() - getImageHeight("board4")) / 2};
							drawImage("board4", popup[0], popup[1]);
							drawSignedNumber("no3", scores.extraScores[3][1] + score, popup[0] + MOLE_NET_LEFT.x, popup[1] + MOLE_NET_LEFT.y, 0, false);
						} else if (ballsLeft == 0) {
							drawCentered("m2_empty");
						}
						if (introShown) {
							int cost = BOX_PRICE[levelIndex][0];
							drawImage("board8", MOLE_ROPE.x, MOLE_ROPE.y);
							drawImage("board9", MOLE_ROPE_LEFT.x, MOLE_ROPE_LEFT.y);
							drawSignedNumber("no1", balance - cost, MOLE_ROPE.x + MOLE_FISH_ONOFF.x, MOLE_ROPE.y + MOLE_FISH_ONOFF.y, 0, false);
							drawSignedNumber("no1", cost, MOLE_ROPE_LEFT.x + MOLE_FISH_ONOFF.x, MOLE_ROPE_LEFT.y + MOLE_FISH_ONOFF.y, 0, false);
						}
					}
					break;
				case 2:
					if (phase == 0) {
						drawModeSelect();
					} else if(phase == 5){
						drawLevelStats();
					}else {
						drawImage("m3_bg", 0, 0);
						if (advancedMode) {
							drawImage("m3_bg1", 0, 0);
							drawNumber("no1", scores.extraScores[3][0] + 1, SPLASH_COUNT.x, SPLASH_COUNT.y, 0, 2, 0);
							drawNumber("no1", scores.extraScores[3][1] + score, SPLASH_SHIELD.x, SPLASH_SHIELD.y, 0, 4, 0);
							drawNumber("no1", scores.extraScores[3][1] + BOX_SCORE[levelIndex][2], SPLASH_FONT.x, SPLASH_FONT.y, 0, 4, 0);
							drawImage("goal", SPLASH_LIGHT.x, SPLASH_LIGHT.y);
						} else {
							drawNumber("m3_no", score, SPLASH_COUNT_OFFSET.x, SPLASH_COUNT_OFFSET.y, 0, 3, 13);
						}
						switch (phase) {
						case 1:
							if (levelWon) {
								int[] popup = {(getWidth() - getImageWidth("levelup")) / 2, (getHeight() - getImageHeight("levelup")) / 2};
								int rise = tick >= 10 ? ((tick - 10) * (popup[1] - 40)) / 10 : 0;
								drawImage("levelup", popup[0], popup[1] - rise);
							} else if (gameOver) {
								int[] popup = {(getWidth() - getImageWidth("board4")) / 2, (getHeight() - getImageHeight("board4")) / 2};
								drawImage("board4", popup[0], popup[1]);
								drawSignedNumber("no3", scores.extraScores[3][1] + score, popup[0] + MOLE_NET_LEFT.x, popup[1] + MOLE_NET_LEFT.y, 0, false);
							} else {
								drawCentered("m3_press");
							}
							// The arrow bobs 3 pixels, alternating every two frames.
							drawFrame("m3_arr", MASK_NUMBER_TOP[0].x, MASK_NUMBER_TOP[0].y + (tick % 4 < 2 ? 3 : 0), 0);
							if (!advancedMode) {
								drawFrame("m3_total", MASK_DISPLAY.x, MASK_DISPLAY.y, 0);
							}
							break;
						case 2:
							if (bonusActive) {
								drawFrame("m3_ball1", MASK_NUMBER_RIGHT[bonusTimer / 2].x, MASK_NUMBER_RIGHT[bonusTimer / 2].y, bonusTimer / 2);
							}
							if (!bonusReady) {
								drawFrame("m3_arr", MASK_NUMBER_TOP[1].x, MASK_NUMBER_TOP[1].y + (tick % 4 < 2 ? 3 : 0), 2);
								if (selectedSlot < 4) {
									drawFrame("m3_2468", KEY_SYSTEM[selectedSlot].x, KEY_SYSTEM[selectedSlot].y, selectedSlot);
								} else {
									drawImage("m3_10", KEY_SYSTEM[4].x, KEY_SYSTEM[4].y);
								}
								drawImage("m3_bonus", MASK_LINE.x + (tick % 10) * 11, MASK_LINE.y);
								drawImage("m3_bonus", MASK_LINE.x + ((tick + 5) % 10) * 11, MASK_LINE.y);
							}
							break;
						case 3:
							// Phase 3 falls through to phase 4, so the multiplier, lights and ball
							// are drawn in both phases.
							if (!ballFired) {
								drawFrame("m3_arr", MASK_NUMBER_TOP[2].x + (tick % 4 < 2 ? 3 : 0), MASK_NUMBER_TOP[2].y, 1);
							}
						case 4:
							if (selectedSlot < 4) {
								drawFrame("m3_2468", KEY_SYSTEM[selectedSlot].x, KEY_SYSTEM[selectedSlot].y, selectedSlot);
							} else {
								drawImage("m3_10", KEY_SYSTEM[4].x, KEY_SYSTEM[4].y);
							}
							for (int index = 0; index < 4; index++) {
								if (MASK_ROLL[selectedSlot][index] > 0) {
									drawImage("m3_bonus", MASK_LINE.x + (MASK_ROLL[selectedSlot][index] - 1) * 11, MASK_LINE.y);
								} else {
									break;
								}
							}
							drawImage("m3_start", MASK_DISPLAY.x, MASK_DISPLAY.y);
							drawImage("m3_ball", ball.x, ball.y);
							break;
						default:
							break;
						}
						// springIndex is the first LEVEL_NIGHT threshold that shotsLeft does not
						// exceed, or 4 if it exceeds them all; during a payout the frame flickers
						// between 2 * index and one less.
						int springIndex = 4;
						for (int index = 0; index < 4; index++) {
							if (shotsLeft <= LEVEL_NIGHT[index]) {
								springIndex = index;
								break;
							}
						}
						if (payoutRunning) {
							int pick = Math.abs((random.nextInt() % 3));
							drawFrame("m3_ball3", MASK_NUMBER_LEFT[pick].x, MASK_NUMBER_LEFT[pick].y, tick % 2);
							drawFrame("m3_ball2", MASK_DISPLAY_BOTTOM.x, MASK_DISPLAY_BOTTOM.y, (springIndex << 1) - (tick % 2));
						} else {
							drawFrame("m3_ball2", MASK_DISPLAY_BOTTOM.x, MASK_DISPLAY_BOTTOM.y, springIndex << 1);
						}
						// springFrame is the first SPLASH_SPEED_MAPPING entry that springPower
						// reaches, or 4 if it reaches none.
						int springFrame = 4;
						for (int index = 0; index < 4; index++) {
							if (springPower >= SPLASH_SPEED_MAPPING[index]) {
								springFrame = index;
								break;
							}
						}
						drawFrame("m3_spring", SPLASH_BEAM.x, SPLASH_BEAM.y, springFrame);
						if (introShown) {
							// At count 19 the cost is the whole balance, matching
							// initLevelThree(), which converts half the balance into shots.
							int cost = scores.extraScores[3][0] == 19 ? balance : BOX_SCORE[levelIndex][0];
							drawImage("board8", MOLE_ROPE.x, MOLE_ROPE.y);
							drawImage("board9", MOLE_ROPE_LEFT.x, MOLE_ROPE_LEFT.y);
							drawSignedNumber("no1", balance - cost, MOLE_ROPE.x + MOLE_FISH_ONOFF.x, MOLE_ROPE.y + MOLE_FISH_ONOFF.y, 0, false);
							drawSignedNumber("no1", cost, MOLE_ROPE_LEFT.x + MOLE_FISH_ONOFF.x, MOLE_ROPE_LEFT.y + MOLE_FISH_ONOFF.y, 0, false);
							if (scores.extraScores[3][0] == 19) {
								drawImage("allin", MOLE_WATER.x, MOLE_WATER.y);
							}
						}
						drawNumber("no2", hitCount, MASK_DISPLAY_LEFT.x, MASK_DISPLAY_LEFT.y, 0, 2, 0);
						drawNumber("no2", shotsLeft, MASK_DISPLAY_TOP.x, MASK_DISPLAY_TOP.y, 0, 0, 0);
					}
					break;
				default:
					break;
				}
				break;
			case 7:
				drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
				switch (subScreen) {
				case 0:
					drawImage("s1", MENU_CURSOR.x, MENU_CURSOR.y);
					drawImage("select", SYS_ANCHOR_SCOREBAR.x, SYS_ANCHOR_SCOREBAR.y);
					drawFrame("select_w", PLAYGROUND_DIGIT.x, PLAYGROUND_DIGIT.y + selectorMap[selectorCursor] * 30, selectorMap[selectorCursor]);
					drawFrame("arr2", PLAYGROUND_DIGIT_OFFSET.x, PLAYGROUND_DIGIT_OFFSET.y + selectorMap[selectorCursor] * 30, 0);
					break;
				case 1:
				case 4:
					drawImage("kids", PLAYGROUND_SCORE_POINTS[0].x, PLAYGROUND_SCORE_POINTS[0].y);
					drawFrame("board1", PLAYGROUND_SCORE_STAGE[0].x, PLAYGROUND_SCORE_STAGE[0].y, subScreen - 1);
					drawImage("board2", PLAYGROUND_TARGET[0].x, PLAYGROUND_TARGET[0].y);
					drawImage("mid1", PLAYGROUND_COMPONENT[0].x, PLAYGROUND_COMPONENT[0].y);
					drawSignedNumber("no3", scores.extraScores[subScreen - 1][0] + 1, PLAYGROUND_EVENT.x, PLAYGROUND_EVENT.y, 0, false);
					drawFrame("arr3", PLAYGROUND_FONT[0][0].x + tick % 2, PLAYGROUND_FONT[0][0].y + selectorCursor * 14, 0);
					drawFrame("arr3", PLAYGROUND_FONT[0][1].x - tick % 2, PLAYGROUND_FONT[0][1].y + selectorCursor * 14, 1);
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					drawImage("kids", PLAYGROUND_SCORE_POINTS[0].x, PLAYGROUND_SCORE_POINTS[0].y);
					drawFrame("board1", PLAYGROUND_SCORE_STAGE[0].x, PLAYGROUND_SCORE_STAGE[0].y, subScreen - 5);
					drawImage("board2", PLAYGROUND_TARGET[0].x, PLAYGROUND_TARGET[0].y);
					drawImage("mid3", PLAYGROUND_COMPONENT[0].x, PLAYGROUND_COMPONENT[0].y);
					if (selectorCursor == 0) {
						drawImage("mid3_no", PLAYGROUND_DECOR.x, PLAYGROUND_DECOR.y);
					}
					drawFrame("arr3", PLAYGROUND_FONT[2][0].x + tick % 2, PLAYGROUND_FONT[2][0].y, 1);
					drawFrame("arr3", PLAYGROUND_FONT[2][1].x - tick % 2, PLAYGROUND_FONT[2][1].y, 0);
					break;
				case 2:
				case 3:
					drawImage("kids", PLAYGROUND_SCORE_POINTS[1].x, PLAYGROUND_SCORE_POINTS[1].y);
					drawFrame("board1", PLAYGROUND_SCORE_STAGE[1].x, PLAYGROUND_SCORE_STAGE[1].y, subScreen - 1);
					drawImage("board2", PLAYGROUND_TARGET[1].x, PLAYGROUND_TARGET[1].y);
					drawImage("mid2", PLAYGROUND_COMPONENT[1].x, PLAYGROUND_COMPONENT[1].y);
					drawFrame("arr3", PLAYGROUND_FONT[1][0].x + tick % 2, PLAYGROUND_FONT[1][0].y + selectorCursor * 14, 0);
					drawFrame("arr3", PLAYGROUND_FONT[1][1].x - tick % 2, PLAYGROUND_FONT[1][1].y + selectorCursor * 14, 1);
					break;
				default:
					break;
				}
				break;
			case 8:
				if (advancedMode) {
					drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
					drawImage("board6", MOLE_CHARACTER.x, MOLE_CHARACTER.y);
					drawSignedNumber("no1", scores.extraScores[3][1], MOLE_CHARACTER_LEFT.x, MOLE_CHARACTER_LEFT.y, 0, false);
					if (scores.extraScores[3][1] < 2000) {
						drawImage("win", MOLE_HAND.x, MOLE_HAND.y);
						drawImage("gifts2", MOLE_TOOL_LEFT.x, MOLE_TOOL_LEFT.y);
					} else {
						drawImage("win1", MOLE_HAND_LEFT.x, MOLE_HAND_LEFT.y);
						drawImage("gifts3", MOLE_TOOL_LEFT_DOWN.x, MOLE_TOOL_LEFT_DOWN.y);
					}
				} else {
					drawImage("m1_bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
					drawSignedNumber("no1", levelIndex + 1, MOLE_SAND.x, MOLE_SAND.y, 0, false);
					drawSignedNumber("no1", score, MOLE_RIGHT.x, MOLE_RIGHT.y, 0, false);
					drawImage("m1_bar", MOLE_STAR.x, MOLE_STAR.y);
					drawCentered("m1_win");
				}
				break;
			case 9:
				drawPrizeScreen();
				break;
			case 10:
				drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
				drawCentered("about");
				break;
			default:
				break;
			}
			if (messageActive) {
				messageBox.drawMessage();
			}
			painting = false;
		} catch (Exception ex) {
			painting = false;
			System.out.println("paint Err:" + ex.toString() + " " + state);
		}
	}

	private void drawModeSelect() {
		drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
		drawImage("word", MOLE_ANCHOR_HAND.x, MOLE_ANCHOR_HAND.y);
		drawFrame("select_m", MOLE_HAND_ON[0].x, MOLE_HAND_ON[0].y, gameType - 1);
		drawFrame("select_m", MOLE_HAND_ON[1].x, MOLE_HAND_ON[1].y, (gameType - 1) + 2);
		drawFrame("arr2", MOLE_HAND_ON_LEFT[cursorSide].x, MOLE_HAND_ON_LEFT[cursorSide].y, 0);
	}

	/**
	 * Draws the stats board of game 2 or 3, with the banked total plus the current score and the
	 * arrows on the chosen row.
	 */
	private void drawLevelStats() {
		drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
		int[] popup = {(getWidth() - getImageWidth("board5")) / 2, (getHeight() - getImageHeight("board5")) / 2};
		drawImage("board5", popup[0], popup[1]);
		drawSignedNumber("no3", scores.extraScores[gameType][1] + score, popup[0] + MOLE_BOOM.x, popup[1] + MOLE_BOOM.y, 0, false);
		drawFrame("arr3", popup[0] + MOLE_NET[0].x, popup[1] + MOLE_NET[0].y + cursorSide * 14, 0);
		drawFrame("arr3", popup[0] + MOLE_NET[1].x, popup[1] + MOLE_NET[1].y + cursorSide * 14, 1);
	}

	/**
	 * Prize screen: in prizeState 0 five frames slide in at 10 pixels per frame, 66 pixels apart;
	 * 1 and 2 show the total and, from frame 31, a prompt for a key.
	 */
	private void drawPrizeScreen() {
		drawImage("bg", SYS_ORIGIN.x, SYS_ORIGIN.y);
		String[] ordinals;
		String[] prizeNames;
		switch (prizeState) {
		case 0:
			drawImage("s3", SYS_ANCHOR_INTRO.x, SYS_ANCHOR_INTRO.y);
			for (int index = 0; index < 5; index++) {
				drawFrame("gifts1", tick * 10 - (index * 66), GRILLE_DRAWLINE_TICK[0], index);
			}
			break;
		case 1:
			drawImage("man", MOLE_COMMIT.x, MOLE_COMMIT.y);
			drawImage("sorry", MOLE_ANCHOR_COMMIT.x, MOLE_ANCHOR_COMMIT.y);
			drawImage("board6", MOLE_CHARACTER.x, MOLE_CHARACTER.y);
			drawSignedNumber("no1", scores.extraScores[gameType][1], MOLE_CHARACTER_LEFT.x, MOLE_CHARACTER_LEFT.y, 0, false);
			if (tick > 30) {
				drawOutlinedText("Press any key", (getWidth() - font.stringWidth("Press any key")) / 2, getHeight() - font.getHeight(), 16726152, 16777215);
			}
			break;
		case 2:
			ordinals = new String[]{"First Prize", "Top Prize", "Grand Prize"};
			prizeNames = new String[]{"Bubble Geyser", "Frisbee", "Fishing Kit", "Lightsabre", "Verlcro Ball", "Baseball Kit", "Play House Toys", "Model Train Kit", "Billiard Ball Kit", "Water Gun", "Stuffed Toys"};
			drawImage("board6", MOLE_CHARACTER.x, MOLE_CHARACTER.y);
			drawSignedNumber("no1", scores.extraScores[gameType][1], MOLE_CHARACTER_LEFT.x, MOLE_CHARACTER_LEFT.y, 0, false);
			drawImage("win", MOLE_HAND.x, MOLE_HAND.y);
			int textY = prizeIndex < 10 ? MOLE_TOOL.y + getFrameHeight("gifts1") : MOLE_TOOL_LEFT.y + getImageHeight("gifts2");
			if (prizeIndex < 10) {
				drawFrame("gifts1", MOLE_TOOL.x, MOLE_TOOL.y, prizeIndex);
			} else {
				drawImage("gifts2", MOLE_TOOL_LEFT.x, MOLE_TOOL_LEFT.y);
			}
			drawOutlinedText(prizeNames[prizeIndex], (getWidth() - font.stringWidth(prizeNames[prizeIndex])) / 2, textY, 16726152, 16777215);
			drawOutlinedText(ordinals[prizeIndex / 5], (getWidth() - font.stringWidth(ordinals[prizeIndex / 5])) / 2, textY + font.getHeight(), 16726152, 16777215);
			if (tick > 30) {
				drawOutlinedText("Press any key", (getWidth() - font.stringWidth("Press any key")) / 2, getHeight() - font.getHeight(), 16726152, 16777215);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a nine-slice frame from a 3 x 3 frame image (0, 2, 6 and 8 corners, 1 and 7 top and
	 * bottom, 3 and 5 sides) around a filled interior. When the size is not a multiple of the
	 * tile, the last edge tiles are pulled back by cutW, so e.g. width 50 with 16-pixel tiles
	 * gives top tiles at x + 16 and x + 18 and a right corner at x + 34.
	 */
	public final void drawTiledBox(String name, int x, int y, int width, int height, int extra) {
		int tileW = getImageWidth(name) / 3;
		int tileH = getImageHeight(name) / 3;
		int remW = width % tileW;
		int remH = height % tileH;
		int cutW = tileW - remW;
		int cutH = tileH - remH;
		int cols = remW == 0 ? width / tileW : width / tileW + 1;
		int rows = remH == 0 ? height / tileH : height / tileH + 1;
		// At least two tiles per direction, so the corners always fit.
		if (cols < 2) {
			cols = 2;
		}
		if (rows < 2) {
			rows = 2;
		}
		int midCols = cols < 3 ? cols - 1 : cols - 2;
		int midRows = rows < 3 ? rows - 1 : rows - 2;
		setColor(12441443);
		graphics.fillRect(x + tileW - 2, y + tileH - 2, width - (tileW * 2) + 4, height - (tileH * 2) + 4);
		for (int col = 0; col < midCols; col++) {
			for (int row = 0; row < midRows; row++) {
				if (col != 0 && row == 0) {
					drawFrame(name, x + col * tileW, y, 1);
				} else if (col == 0 && row != 0) {
					drawFrame(name, x, y + row * tileH, 3);
				}
			}
		}
		if (cols > 3) {
			drawFrame(name, x + tileW * midCols - (remW != 0 ? cutW : 0), y, 1);
		} else if (cols == 3) {
			drawFrame(name, x + (width - tileW) / 2, y, 1);
		}
		if (rows > 3) {
			drawFrame(name, x, y + tileH * midRows - (remH != 0 ? cutH : 0), 3);
		} else if (rows == 3) {
			drawFrame(name, x, y + (height - tileH) / 2, 3);
		}
		int bottomY = y + tileH * (rows - 1) - (remH != 0 ? cutH : 0);
		if (cols > 3) {
			for (int col = 1; col < cols - 1; col++) {
				if (remW == 0) {
					drawFrame(name, x + col * tileW, bottomY, 7);
				} else {
					drawFrame(name, x + col * tileW - (col == cols - 2 ? cutW : 0), bottomY, 7);
				}
			}
		} else if (cols == 3) {
			drawFrame(name, x + (width - tileW) / 2, bottomY, 7);
		}
		int rightX = x + tileW * (cols - 1) - (remW != 0 ? cutW : 0);
		if (rows > 3) {
			for (int row = 1; row < rows - 1; row++) {
				if (remH == 0) {
					drawFrame(name, rightX, y + row * tileH, 5);
				} else {
					drawFrame(name, rightX, y + row * tileH - (row == rows - 2 ? cutH : 0), 5);
				}
			}
		} else if (rows == 3) {
			drawFrame(name, rightX, y + (height - tileH) / 2, 5);
		}
		drawFrame(name, rightX, bottomY, 8);
		drawFrame(name, x, bottomY, 6);
		drawFrame(name, rightX, y, 2);
		drawFrame(name, x, y, 0);
	}

	/**
	 * Draws value right-aligned in a field of minDigits places (or its own length when minDigits
	 * is 0), from the least significant digit leftward and then padding with zero frames; e.g. 7
	 * with minDigits 2 and step 8 draws 7 at x + 8 and 0 at x. spacing 0 uses the frame width.
	 */
	private void drawNumber(String name, int value, int x, int y, int align, int minDigits, int spacing) {
		int abs = Math.abs(value);
		int length = ("" + abs).length();
		int step = spacing == 0 ? getFrameWidth(name) : spacing;
		int baseX = x + ((minDigits == 0 ? length : minDigits) * step);
		for (int digit = 0; digit < length; digit++) {
			int digitValue = abs % 10;
			abs /= 10;
			drawFrame(name, baseX - (digit + 1) * step, y, digitValue);
		}
		// pad with leading zeros up to minDigits
		for (int digit = length; digit < minDigits; digit++) {
			drawFrame(name, baseX - (digit + 1) * step, y, 0);
		}
	}

	/**
	 * align 0 writes left to right starting at x, with the sign first; any other align ends the
	 * number at x. E.g. -42 with align 0 and frame width w puts the sign at x, 4 at x + w and 2 at
	 * x + 2w. Frame 10 is the minus sign and 11 the plus sign.
	 */
	private void drawSignedNumber(String name, int value, int x, int y, int align, boolean showSign) {
		int abs = Math.abs(value);
		int length = ("" + abs).length();
		if (showSign || value < 0) {
			int signX = align == 0 ? x : x - (length + 1) * getFrameWidth(name);
			if (value < 0) {
				drawFrame(name, signX, y, 10);
			} else {
				drawFrame(name, signX, y, 11);
			}
		}
		int startX = align == 0 ? x + length * getFrameWidth(name) : x;
		int baseX = (showSign || value < 0) && align == 0 ? startX + getFrameWidth(name) : startX;
		for (int digit = 0; digit < length; digit++) {
			int digitValue = abs % 10;
			abs /= 10;
			drawFrame(name, baseX - (digit + 1) * getFrameWidth(name), y, digitValue);
		}
	}

	/**
	 * Stores the middle label and draws each of the three soft-key buttons whose label is not -1.
	 */
	public final void drawSoftKeys(int leftLabel, int middleLabel, int rightLabel) {
		softKeyMiddle = middleLabel;
		int btnY = getHeight() - getImageHeight("btn");
		int btnMidX = (getWidth() - getImageWidth("btn")) / 2;
		int btnRightX = getWidth() - getImageWidth("btn");
		int wordY = getHeight() - getFrameHeight("btnWord");
		if (leftLabel != -1) {
			drawImage("btn", 0, btnY);
			drawFrame("btnWord", 0, wordY, leftLabel);
		}
		if (softKeyMiddle != -1) {
			drawImage("btn", btnMidX, btnY);
			drawFrame("btnWord", btnMidX, wordY, softKeyMiddle);
		}
		if (rightLabel != -1) {
			drawImage("btn", btnRightX, btnY);
			drawFrame("btnWord", btnRightX, wordY, rightLabel);
		}
	}

	protected final void keyReleased(int keyCode) {
		// Ends the held-key repeat that updateLevelThree() uses to charge the spring.
		keyHeld = false;
	}

	/**
	 * Dispatches a key press by state, or to the message box while one is shown. handlingKey drops
	 * presses that arrive while one is still being handled, and it is cleared on both normal and
	 * exceptional exit.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		try {
			if (testMode) {
				// pressing 1, 3, 7 or 9 six times flips the matching toggle
				int keyIndex = -1;
				switch (keyCode) {
				case KEY_NUM1:
					keyIndex = 0;
					break;
				case KEY_NUM3:
					keyIndex = 1;
					break;
				case KEY_NUM7:
					keyIndex = 2;
					break;
				case KEY_NUM9:
					keyIndex = 3;
					break;
				default:
					break;
				}
				if (keyIndex != -1) {
					keyCounts[keyIndex]++;
					if (keyCounts[keyIndex] == 6) {
						keyCounts[keyIndex] = 0;
						keyToggles[keyIndex] = !keyToggles[keyIndex];
					}
				}
			}
			if (!keysEnabled) {
				return;
			}
			if (handlingKey) {
				return;
			}
			handlingKey = true;
			// Soft keys are not recorded as held keys, so they never start the repeat or the
			// charge.
			if (!inCommandAction) {
				if (Math.abs(keyCode) != rightKeyCode && Math.abs(keyCode) != leftKeyCode) {
					lastKeyCode = keyCode;
					keyHeld = true;
					lastKeyTime = tick;
				}
			}
			if (messageActive) {
				messageBox.handleKey(keyCode);
			} else {
				switch (state) {
				case 0:
					if (scores.firstRun) {
						int gameAction;
						switch (gameAction = getGameAction(keyCode)) {
						case LEFT:
						case RIGHT:
							// LEFT or RIGHT flips the sound setting between 0 and 1 and saves it.
							scores.summaryScores[0]++;
							scores.summaryScores[0] %= 2;
							scores.setSummaryValue(0, scores.summaryScores[0]);
							break;
						case FIRE:
							setState(1);
							break;
						default:
							break;
						}
					}
					break;
				case 2:
					int gameAction;
					switch (gameAction = getGameAction(keyCode)) {
					case UP:
						// showResume makes entry 0 reachable, and it is drawn only then; without it
						// the cursor cycles over indices 1 to 6.
						menuCursor--;
						if (showResume) {
							if (menuCursor < 0) {
								menuCursor = menuItems.length - 1;
							}
						} else {
							if (menuCursor < 1) {
								menuCursor = menuItems.length - 1;
							}
						}
						break;
					case LEFT:
					case RIGHT:
						// Sideways keys toggle the setting of the highlighted entry: sound on
						// entry 4, and on entry 2 the summaryScores[6] flag that decides between
						// chained mode and game selection.
						if(menuItems[menuCursor] == 4) {
							scores.summaryScores[0]++;
							scores.summaryScores[0] %= 2;
							if (scores.summaryScores[0] == 0) {
								stopSounds();
							}
							scores.setSummaryValue(0, scores.summaryScores[0]);
						}
						if(menuItems[menuCursor] == 2) {
							scores.summaryScores[6]++;
							scores.summaryScores[6] %= 2;
							scores.setSummaryValue(6, scores.summaryScores[6]);
						}
						break;
					default:
						break;
					case DOWN:
						menuCursor++;
						if (showResume) {
							if (menuCursor >= menuItems.length) {
								menuCursor = 0;
							}
						} else {
							if (menuCursor >= menuItems.length) {
								menuCursor = 1;
							}
						}
						break;
					case FIRE:
						switch (menuItems[menuCursor]) {
						case 1:
							// Resuming game 2 or 3 with no balls or shots saved rebuilds the level
							// first, which leaves it at the mode select.
							if(scores.summaryScores[1] == 2 && scores.extraScores[1][3] == 0) {
								advancedMode = false;
								initLevelTwo();
							}
							if(scores.summaryScores[1] == 3 && scores.extraScores[2][3] == 0) {
								advancedMode = false;
								initLevelThree();
							}
							setState(6);
							break;
						case 2:
							// Entry 2 opens the selection pages unless summaryScores[6] is set and
							// no chained run has started yet (summaryScores[5]), in which case a
							// fresh chained run begins.
							if (scores.summaryScores[6] == 0 || (scores.summaryScores[6] == 1 && scores.summaryScores[5] == 1)) {
								setState(7);
							} else {
								startBonusMode();
							}
							break;
						case 3:
							setState(3);
							break;
						case 4:
							scores.summaryScores[0]++;
							scores.summaryScores[0] %= 2;
							if (scores.summaryScores[0] == 0) {
								stopSounds();
							}
							scores.setSummaryValue(0, scores.summaryScores[0]);
							break;
						case 5:
							setState(5);
							break;
						case 6:
							setState(10);
							break;
						case 7:
							scores.closeStore();
							game.destroyApp(true);
							break;
						default:
							break;
						}
						break;
					}
					break;
				case 3:
					if (Math.abs(keyCode) == rightKeyCode) {
						setState(2);
					}
					switch (gameAction = getGameAction(keyCode)) {
					default:
						break;
					case LEFT:
						// Moves through ranking rows, wrapping in both directions over rowCount
						// rows.
						rankCursor = rankCursor - 1 < 0 ? scores.rowCount - 1 : rankCursor - 1;
						break;
					case RIGHT:
						rankCursor++;
						rankCursor %= scores.rowCount;
						break;
					case FIRE:
						setState(2);
						break;
					}
					break;
				case 6:
					handleGameKey(keyCode);
					break;
				case 5:
					switch (gameAction = getGameAction(keyCode)) {
					default:
						break;
					case UP:
					case DOWN:
						helpPage++;
						helpPage %= 2;
						break;
					case FIRE:
						setState(2);
						break;
					}
					break;
				case 7:
					int launch = 0;
					gameAction = getGameAction(keyCode);
					switch (subScreen) {
					case 0:
						switch (gameAction) {
						case UP:
						case LEFT:
							if (--selectorCursor < 0) {
								selectorCursor = 2;
							}
							break;
						case RIGHT:
						case DOWN:
							selectorCursor = ++selectorCursor % 3;
							break;
						default:
							break;
						case FIRE:
							// summaryScores[type + 2] is 1 while a game of that type is in
							// progress; with none started the game launches directly, otherwise
							// its options page opens.
							if (scores.summaryScores[selectorMap[selectorCursor] + 2] == 0) {
								launch = 1;
								gameType = selectorMap[selectorCursor];
							} else {
								subScreen = selectorMap[selectorCursor] + 1;
								selectorCursor = 0;
							}
							break;
						}
						break;
					case 4:
						switch (gameAction) {
						case UP:
						case LEFT:
							if (--selectorCursor < 0) {
								selectorCursor = 2;
							}
							break;
						case RIGHT:
						case DOWN:
							selectorCursor = ++selectorCursor % 3;
							break;
						default:
							break;
						case FIRE:
							// Option page entries: 0 continues in chained mode, 1 opens the
							// restart confirmation (page + 4), 2 returns to the menu.
							switch (selectorCursor) {
							case 0:
								advancedMode = true;
								resetBonusLevel();
								break;
							case 1:
								subScreen += 4;
								selectorCursor = 0;
								break;
							case 2:
								setState(2);
								break;
							default:
								break;
							}
							break;
						}
						break;
					case 1:
					case 2:
					case 3:
						switch (gameAction) {
						case UP:
						case LEFT:
							if (--selectorCursor < 0) {
								selectorCursor = 2;
							}
							break;
						case RIGHT:
						case DOWN:
							selectorCursor = ++selectorCursor % 3;
							break;
						default:
							break;
						case FIRE:
							// For a single game, continue restores its saved level through its
							// init method.
							switch (selectorCursor) {
							case 0:
								gameType = subScreen - 1;
								advancedMode = false;
								switch (gameType) {
								case 0:
									initLevelOne();
									break;
								case 1:
									initLevelTwo();
									break;
								case 2:
									initLevelThree();
									break;
								default:
									break;
								}
								break;
							case 1:
								subScreen += 4;
								selectorCursor = 0;
								break;
							case 2:
								setState(2);
								break;
							default:
								break;
							}
							break;
						}
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						switch (gameAction) {
						case LEFT:
							selectorCursor = ++selectorCursor % 2;
							break;
						default:
							break;
						case RIGHT:
							selectorCursor = ++selectorCursor % 2;
							break;
						case FIRE:
							// Confirmation: 0 goes back to the option page with the cursor on
							// restart, 1 launches a new game of type subScreen - 5, where type 3
							// is the chained mode.
							switch (selectorCursor) {
							case 0:
								subScreen -= 4;
								selectorCursor = 1;
								break;
							case 1:
								gameType = subScreen - 5;
								launch = 1;
								break;
							default:
								break;
							}
							break;
						}
						break;
					default:
						break;
					}
					// A launch zeroes the game's saved row, marks it started in summaryScores and
					// builds its first level.
					if (launch != 0) {
						switch (gameType) {
						case 0:
							advancedMode = false;
							gameType = 0;
							scores.extraScores[gameType][0] = levelIndex = 0;
							scores.extraScores[gameType][1] = score = 0;
							scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
							scores.setSummaryValue(2, 1);
							initLevelOne();
							break;
						case 1:
							advancedMode = false;
							gameType = 1;
							System.out.println("init_m2_Game()---------------");
							scores.setSummaryValue(3, 1);
							scores.extraScores[gameType][0] = levelIndex = 0;
							scores.extraScores[gameType][1] = 0;
							scores.extraScores[gameType][2] = score = 0;
							scores.extraScores[gameType][3] = ballsLeft = 0;
							ballsUsed = 0;
							scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
							initLevelTwo();
							break;
						case 2:
							advancedMode = false;
							gameType = 2;
							scores.setSummaryValue(4, 1);
							scores.extraScores[gameType][0] = levelIndex = 0;
							scores.extraScores[gameType][1] = 0;
							scores.extraScores[gameType][2] = score = 0;
							scores.extraScores[gameType][3] = shotsLeft = 0;
							scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
							initLevelThree();
							break;
						case 3:
							advancedMode = true;
							startBonusMode();
							break;
						default:
							break;
						}
					}
					break;
				case 9:
					if (prizeState > 0 && tick > 30) {
						// Leaving the prize screen pays out: a total above the top threshold loses
						// that amount, a total above the first threshold resets to 0, and a
						// smaller total is kept.
						if(scores.extraScores[gameType][1] > BOX_REWARD[gameType - 1][2]) {
							scores.extraScores[gameType][1] -= BOX_REWARD[gameType - 1][2];
						}else if (scores.extraScores[gameType][1] > BOX_REWARD[gameType - 1][0]) {
							System.out.print("scores.saveData[" + gameType + "][1]:" + scores.extraScores[gameType][1] + " > " + BOX_REWARD[gameType - 1][0]);
							System.out.println(" " + (scores.extraScores[gameType][1] > BOX_REWARD[gameType - 1][0]));
							scores.extraScores[gameType][1] = 0;
						}
						scores.extraScores[gameType][2] = 0;
						scores.extraScores[gameType][3] = 0;
						scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
						setState(2);
					}
					break;
				case 10:
					// Any soft key or direction closes the about page.
					if (Math.abs(keyCode) == leftKeyCode || Math.abs(keyCode) == rightKeyCode) {
						setState(2);
					} else {
						switch (gameAction = getGameAction(keyCode)) {
						case UP:
						case LEFT:
						case RIGHT:
						case DOWN:
						case FIRE:
							setState(2);
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
			handlingKey = false;
		} catch (Exception ex) {
			handlingKey = false;
		}

	}

	/**
	 * Handles play keys for the current game; keyPressed() calls it in state 6, and
	 * updateLevelThree() calls it again while a key is held. Each game's case handles the test
	 * keys first, then leaving to the menu, then its phase-specific actions; labelled breaks leave
	 * the whole method.
	 */
	private void handleGameKey(int keyCode) {
		gameKeys: switch (gameType) {
		case 1:
			if (testMode) {
				if(Math.abs(keyCode) == KEY_POUND) {
					if(scores.extraScores[3][0] < 19) {
						scores.extraScores[3][0]++;
						scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
						resetBonusLevel();
					}
				}
			}
			// Leaving to the menu is allowed only with no ball in flight; showResume makes the menu
			// offer its first entry to come back.
			if (Math.abs(keyCode) == rightKeyCode && !ballLaunched[0] && !ballLaunched[1]) {
				showResume = true;
				setState(2);
			}
			if (!levelWon && !gameOver && !introShown) {
				switch (getGameAction(keyCode)) {
				case UP:
				case LEFT:
				case RIGHT:
				case DOWN:
					// Any direction swaps between the two launchers.
					cursorSide++;
					cursorSide %= 2;
					break;
				case FIRE:
					switch (phase) {
					case 0:
						phase = 1;
						scores.extraScores[gameType][2] = score = 0;
						// Phase 0 picks 15 or 45 balls by cursorSide and stores the choice in
						// summaryScores[7], which later selects the ranking column.
						scores.extraScores[gameType][3] = ballsLeft = (cursorSide == 0 ? 15 : 45);
						ballsUsed = 0;
						scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
						scores.setSummaryValue(7, cursorSide);
						imageCache.clear();
						System.gc();
						break;
					case 1:
						// A launcher fires only when it is idle and balls remain; each launch
						// picks one of four colours.
						if (!ballLaunched[cursorSide] && ballsLeft > 0) {
							ballLaunched[cursorSide] = true;
							ballColor[cursorSide] = Math.abs(random.nextInt() % 4);
							ballsUsed++;
							ballsLeft--;
						}
						break;
					case 2:
						// On the stats screen, side 0 goes to the prize screen and side 1 returns
						// to the menu with resume.
						if (cursorSide == 0) {
							setState(9);
						} else {
							phase = 0;
							showResume = true;
							setState(2);
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				return;
			}
			return;
		case 2:
			if (testMode && Math.abs(keyCode) == KEY_POUND && advancedMode) {
				int index = advancedMode ? 3 : 2;
				if (scores.extraScores[index][0] < 19) {
					scores.extraScores[index][0]++;
					scores.saveRow(scores.rowCount + index + 1, scores.extraScores[index]);
					if (advancedMode) {
						resetBonusLevel();
					} else {
						initLevelOne();
					}
				}
			} else if (testMode && phase > 0 && phase < 5) {
				switch (keyCode) {
				case KEY_STAR:
					launchMode = 0;
					initBallPos(0);
					ballTrail = new int[5000][2];
					return;
				case KEY_NUM0:
					selectedSlot = 4;
					phase = 3;
					return;
				case KEY_NUM2:
					selectedSlot = 0;
					phase = 3;
					return;
				case KEY_NUM4:
					selectedSlot = 1;
					phase = 3;
					return;
				case KEY_NUM6:
					selectedSlot = 2;
					phase = 3;
					return;
				case KEY_NUM8:
					selectedSlot = 3;
					phase = 3;
					return;
				case KEY_NUM9:
					launchMode = 3;
					initBallPos(0);
					ballTrail = new int[5000][2];
					return;
				default:
					break;
				}
			}
			if (levelWon || gameOver) {
				return;
			}
			if(introShown) {
				return;
			}
			if (Math.abs(keyCode) == leftKeyCode) {
				// The left soft key opens the stats (finishing any payout at once) in non-chained
				// phase 1, stops the roll in phase 2, and restarts the round in phase 4 in test
				// mode; in chained phase 1 it is ignored.
				switch (phase) {
				default:
					break;
				case 1:
					if(!advancedMode) {
						phase = 5;
						if (payoutRunning) {
							shotsLeft = totalShots;
							payoutRunning = false;
							spinTimer = 0;
						}
						return;
					}
					break gameKeys;
				case 2:
					phase = 3;
					return;
				case 4:
					if (testMode) {
						initBallPos(0);
						return;
					}
					break;
				}
			}
			// The right soft key leaves to the menu except while charging, flying, on mode select
			// or on stats; any payout is completed first.
			if (Math.abs(keyCode) == rightKeyCode && phase != 0 && phase != 3 && phase != 4 && phase != 5) {
				if (payoutRunning) {
					shotsLeft = totalShots;
					payoutRunning = false;
					spinTimer = 0;
				}
				showResume = true;
				setState(2);
			}
			switch (getGameAction(keyCode)) {
			case UP:
			case LEFT:
				if (testMode && springBase > 1){ springBase--;}
				cursorSide++;
				cursorSide %= 2;
				return;
			case RIGHT:
			case DOWN:
				if (testMode) {springBase++;}
				cursorSide++;
				cursorSide %= 2;
				return;
			case FIRE:
				switch (phase) {
				case 0:
					phase = 1;
					// Phase 0 picks 25 or 50 shots and records the choice in summaryScores[8] for
					// the ranking column.
					scores.extraScores[gameType][3] = shotsLeft = cursorSide == 0 ? 25 : 50;
					scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
					scores.setSummaryValue(8, cursorSide);
					imageCache.clear();
					System.gc();
					return;
				case 1:
					// FIRE in phase 1 starts the roll and, like FIRE in phase 2, also spends a
					// shot below.
					phase = 2;
					break;
				case 2:
					break;
				case 3:
					if (launchMode == 0) {
						// Charge comes from MASK_START indexed by frames held; past the end of
						// the table the last value set stays.
						if (tick - lastKeyTime < MASK_START.length) {
							springPower = MASK_START[tick - lastKeyTime];
						}
						launchVelocity = springPower << 1;
					} else if (launchMode == 3) {
						springPower = springBase;
						launchVelocity = springPower << 1;
					} else if (launchMode == 4) {
						springPower = springBase;
						launchVelocity = (springPower << 1) + 1;
					}
					// The ball is launched straight up with the chosen speed, and startTick marks
					// the launch for the flight timing.
					ball.velocity.x = 0;
					ball.velocity.y = -launchVelocity;
					ball.startTick = tick;
					ballFired = true;
					return;
				case 5:
					// On the stats screen, side 0 banks the score, records the ranking and opens
					// the prize screen; side 1 saves progress and returns to the menu, recording
					// the ranking only when no shots remain.
					if (cursorSide == 0) {
						scores.extraScores[gameType][1] += score;
						score = 0;
						scores.extraScores[gameType][2] = 0;
						scores.insertScore(2 * gameType + scores.summaryScores[8], scores.extraScores[gameType][1] + score);
						setState(9);
						return;
					}
					scores.extraScores[gameType][2] = score;
					scores.extraScores[gameType][3] = shotsLeft;
					scores.saveRow(scores.rowCount + gameType + 1, scores.extraScores[gameType]);
					if(scores.extraScores[gameType][3] == 0) {
						scores.insertScore(2 * gameType + scores.summaryScores[8], scores.extraScores[gameType][1] + score);
					}
					phase = 1;
					showResume = true;
					setState(2);
					break gameKeys;
				default:
					break gameKeys;
				}
				// Each spent shot adds a hit for the payout and lowers both shotsLeft and
				// totalShots.
				if (shotsLeft >= 1) {
					bonusActive = true;
					bonusTimer = 0;
					hitCount++;
					shotsLeft--;
					totalShots--;
					return;
				}
				break;
			default:
				break;
			}
			break;
		case 0:
			if (testMode) {
				if(Math.abs(keyCode) == KEY_POUND) {
					int index = advancedMode ? 3 : 0;
					if (scores.extraScores[index][0] < 19) {
						scores.extraScores[index][0]++;
						scores.saveRow(scores.rowCount + index + 1, scores.extraScores[index]);
						if (advancedMode) {
							resetBonusLevel();
						} else {
							initLevelOne();
						}
					}
				}
			}
			// Input is ignored during the first 20 frames of the start banner and once the level
			// has ended.
			if (!levelWon && !gameOver && tick >= 20) {
				if (Math.abs(keyCode) == rightKeyCode && !levelWon) {
					// Pausing sets wasPaused so setState(6) later restores tick 21 and resumes the
					// timer.
					levelTimer.pause();
					showResume = true;
					wasPaused = true;
					setState(2);
					break;
				}
				switch (phase) {
				case 1: {
					int option = 0;
					switch (keyCode) {
					case KEY_NUM0:
						// Key 0 clears any non-empty cell, costing the 5-point penalty state
						// unless in chained mode.
						if (cellStates[cellCursor] > 0) {
							if (advancedMode) {
								cellStates[cellCursor] = 0;
							} else {
								cellStates[cellCursor] = 12;
							}
							cellTimers[cellCursor] = 0;
						}
						break;
					case KEY_NUM7:
						if (cellStates[cellCursor] == 2) {
							cellStates[cellCursor] = 4;
							cellTimers[cellCursor] = 0;
						}
						break;
					case KEY_NUM8:
						if (cellStates[cellCursor] == 6) {
							cellStates[cellCursor] = 7;
							cellTimers[cellCursor] = 0;
							return;
						}
						break;
					case KEY_NUM1:
						if (cellStates[cellCursor] == 0) {
							phase = 2;
							phaseTimer = 0;
						}
						break gameKeys;
					case KEY_NUM2:
						// Keys 2 to 6 choose item 0 to 4; on a cell in state 2 the choice is
						// stored and phase 3 delays placing it.
						selectedOption = 0;
						if (cellStates[cellCursor] == 2) {
							option = 1;
						}
						break;
					case KEY_NUM3:
						selectedOption = 1;
						if (cellStates[cellCursor] == 2) {
							option = 1;
						}
						break;
					case KEY_NUM4:
						selectedOption = 2;
						if (cellStates[cellCursor] == 2) {
							option = 1;
						}
						break;
					case KEY_NUM5:
						selectedOption = 3;
						if (cellStates[cellCursor] == 2) {
							option = 1;
						}
						break;
					case KEY_NUM6:
						selectedOption = 4;
						if (cellStates[cellCursor] == 2) {
							option = 1;
						}
						break;
					default:
						break;
					}
					if (option != 0) {
						cellItems[cellCursor] = selectedOption;
						phase = 3;
						phaseTimer = 0;
						break gameKeys;
					}
				}
				// keys not consumed above are also handled as game actions
				default: {
					int gameAction = getGameAction(keyCode);
					navigation: switch (phase) {
					case 1:
						switch (gameAction) {
						case UP:
						case DOWN:
							// Up and down jump between the rows: +4 modulo 8.
							cellCursor += 4;
							cellCursor %= cellCount;
							break;
						case LEFT:
							cellCursor--;
							if (cellCursor < 0) {
								cellCursor = cellCount - 1;
								break;
							}
							return;
						case RIGHT:
							cellCursor++;
							cellCursor %= cellCount;
							break;
						case FIRE:
							switch (cellStates[cellCursor]) {
							case 0:
								phase = 2;
								phaseTimer = 0;
								break gameKeys;
							case 2:
								cellStates[cellCursor] = 4;
								break;
							case 6:
								cellStates[cellCursor] = 7;
								break;
							case 9:
								cellStates[cellCursor] = 11;
								// A cell in state 9 matches the first question slot holding its
								// item, moving to 10 and emptying that slot; with no match it
								// moves to 11.
								for (int i = 0; i < questionSlots; i++) {
									if (cellItems[cellCursor] == questionValues[i]) {
										cellQuestionIdx[cellCursor] = i;
										questionValues[i] = -1;
										cellStates[cellCursor] = 10;
										cellTimers[cellCursor] = 0;
										return;
									}
								}
								break gameKeys;
							case 11:
								if (advancedMode) {
									cellStates[cellCursor] = 0;
								} else {
									cellStates[cellCursor] = 12;
								}
								break;
							default:
								return;
							}
							break navigation;
						default:
							return;
						}
						break gameKeys;
					default:
						return;
					}
					break;
				}
				}
				// The cursor cell's timer restarts, so its new state is timed from this key press.
				cellTimers[cellCursor] = 0;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a fresh chained run: zeroes its saved row, marks it started in summaryScores[5] and
	 * builds the first level.
	 */
	private void startBonusMode() {
		for (int index = 0; index < scores.extraColumnCount; index++) {
			scores.extraScores[3][index] = 0;
		}
		scores.saveRow(scores.rowCount + 3 + 1, scores.extraScores[3]);
		scores.setSummaryValue(5, 1);
		resetBonusLevel();
	}

	/**
	 * Starts the chained level for the current count: count % 3 selects game 1, 2 or 3 (e.g. count
	 * 7 gives game 2), and count 19 always plays game 3. summaryScores[1] = 4 marks the chained
	 * mode as the current game for setState(8).
	 */
	private void resetBonusLevel() {
		advancedMode = true;
		scores.setSummaryValue(1, 4);
		if (scores.extraScores[3][0] < 19) {
			switch (scores.extraScores[3][0] % 3) {
			case 0:
				initLevelOne();
				break;
			case 1:
				initLevelTwo();
				phase = 1;
				break;
			case 2:
				initLevelThree();
				phase = 1;
				break;
			default:
				break;
			}
		} else {
			initLevelThree();
		}
		imageCache.clear();
		System.gc();
	}

	/**
	 * Builds a game 1 level: the level comes from POP_TEXT in chained mode or from the saved
	 * count, five levels share a BOX_TIER row, and levelIndex % 5 adds steps of BOX_TIER[t][2] to
	 * the target. The question slots are dealt, the flags cleared, and play entered with a 150 ms
	 * frame.
	 */
	private void initLevelOne() {
		System.out.println("init_m1_Level()---------------");
		gameType = 0;
		if (advancedMode) {
			levelIndex = POP_TEXT[scores.extraScores[3][0]];
			balance = scores.extraScores[3][2];
		} else {
			scores.setSummaryValue(1, gameType + 1);
			levelIndex = scores.extraScores[gameType][0];
		}
		score = 0;
		// The same tier value used for the time bonus sets the countdown length.
		levelTimer = new PausableTimer(BOX_TIER[levelIndex / 5][3], false);
		phase = 1;
		questionsDrawn = 0;
		matchCount = 0;
		cellQuestionIdx = new int[cellCount];
		questionValues = new int[questionSlots];
		cellCursor = 0;
		selectedOption = 0;
		cellStates = new int[cellCount];
		cellItems = new int[cellCount];
		cellTimers = new int[cellCount];
		phaseTimer = 0;
		System.out.print("level: " + (levelIndex + 1) + " --- " + (BOX_TIER[levelIndex / 5][0] + (levelIndex - levelIndex / 5 * 5) * BOX_TIER[levelIndex / 5][2]) + " = ");
		System.out.println(BOX_TIER[levelIndex / 5][0] + " + " + (levelIndex - levelIndex / 5 * 5) + " * " + BOX_TIER[levelIndex / 5][2]);
		for (int slot = 0; slot < questionSlots; slot++) {
			fillQuestionSlot(slot);
		}
		gameOver = false;
		levelWon = false;
		wasPaused = false;
		setState(6);
		tick = 0;
		frameDelay = 150L;
	}

	/**
	 * Deals a random value from 0 up to BOX_TIER[t][1] into the slot until the level target is
	 * dealt, then declares the win once matchCount reaches the target.
	 */
	private void fillQuestionSlot(int slot) {
		if (questionsDrawn < BOX_TIER[levelIndex / 5][0] + (levelIndex - levelIndex / 5 * 5) * BOX_TIER[levelIndex / 5][2]) {
			questionValues[slot] = Math.abs(random.nextInt()) % BOX_TIER[levelIndex / 5][1];
			questionsDrawn++;
		}
		if (matchCount >= BOX_TIER[levelIndex / 5][0] + (levelIndex - levelIndex / 5 * 5) * BOX_TIER[levelIndex / 5][2]) {
			levelWon = true;
			playSound(2);
			tick = 0;
		}
	}

	/**
	 * Builds a game 2 level: chained mode takes the ball count from BOX_PRICE and shows the cost
	 * board, otherwise the saved score and balls are restored. The phase is set to 0 only after
	 * initBall(), which sets it to 1, so that an empty ball count opens the mode select.
	 */
	private void initLevelTwo() {
		System.out.println("init_m2_Level()---------------");
		gameType = 1;
		if (advancedMode) {
			levelIndex = POP_TEXT[scores.extraScores[3][0]];
			score = 0;
			ballsLeft = BOX_PRICE[levelIndex][1];
			balance = scores.extraScores[3][2];
			introShown = true;
		} else {
			scores.setSummaryValue(1, gameType + 1);
			levelIndex = scores.extraScores[gameType][0];
			score = scores.extraScores[gameType][2];
			ballsLeft = scores.extraScores[gameType][3];
		}
		ballsUsed = 0;
		initBall(0);
		initBall(1);
		dropTimer = 0;
		waveLevel = 1;
		speedUpTimer = 0;
		speedUp = false;
		levelWon = false;
		gameOver = false;
		if (ballsLeft == 0) {
			phase = 0;
		}
		frameDelay = 80L;
		setState(6);
		tick = 0;
	}

	/**
	 * Returns a launcher's ball to the bottom of its track; it also clears speedUp and sets phase
	 * 1, which callers rely on.
	 */
	private void initBall(int index) {
		ballPos[index] = new Point(BALL_BACKGROUND_BOTTOM[index].x, BALL_BACKGROUND_BOTTOM[index].y);
		ballBounceCount[index] = 0;
		ballLaunched[index] = false;
		ballBounced[index] = false;
		speedUp = false;
		phase = 1;
	}

	/**
	 * Builds a game 3 level: chained mode takes the shot count from BOX_SCORE, or half the balance
	 * at count 19, and shows the cost board; otherwise the saved score and shots are restored, and
	 * with none left the mode select opens.
	 */
	private void initLevelThree() {
		System.out.println("init_m3_Level()---------------");
		gameType = 2;
		if (advancedMode) {
			levelIndex = POP_TEXT[scores.extraScores[3][0]];
			score = 0;
			shotsLeft = BOX_SCORE[levelIndex][1];
			balance = scores.extraScores[3][2];
			if (scores.extraScores[3][0] == 19) {
				shotsLeft = balance / 2;
			}
			introShown = true;
		} else {
			scores.setSummaryValue(1, gameType + 1);
			levelIndex = scores.extraScores[gameType][0];
			score = scores.extraScores[gameType][2];
			shotsLeft = scores.extraScores[gameType][3];
		}
		initBallPos(0);
		levelWon = false;
		gameOver = false;
		payoutRunning = false;
		spinTimer = 0;
		if (shotsLeft == 0 && !advancedMode) {
			phase = 0;
		}
		setState(6);
		frameDelay = 80L;
		tick = 0;
	}

	/**
	 * Mode 0 starts a new round at phase 1 with the multiplier lights ready and hits cleared; with
	 * no shots left it ends the chained game or opens the stats. Any other mode returns to the
	 * charge phase for a relaunch. Both replace the ball and reset the spring.
	 */
	public final void initBallPos(int mode) {
		if(mode == 0) {
			phase = 1;
			bonusActive = false;
			bonusReady = true;
			hitCount = 0;
			if (shotsLeft <= 0) {
				if (advancedMode) {
					gameOver = true;
					playSound(1);
					tick = 0;
				} else {
					phase = 5;
				}
			}
		}else {
			phase = 3;
		}
		ball = new Ball(this);
		ballFired = false;
		springPower = MASK_SUSPEND[0];
		System.out.println("----init_m3_BallPos----- " + mode);
	}

	/**
	 * Start of a span of size centred between start and end, e.g. 0, 320 and 100 give 110.
	 */
	public static int centerX(int start, int end, int size) {
		return start + (end - start - size) / 2;
	}

	/**
	 * Parses each string as an int; a malformed entry throws NumberFormatException to the caller.
	 */
	public static int[] parseIntArray(String[] values) {
		int[] result = new int[values.length];
		for (int index = 0; index < result.length; index++) {
			result[index] = Integer.parseInt(values[index]);
		}
		return result;
	}

	/**
	 * Switches screens: with drawing off it waits a frame, clears the image cache, loads the new
	 * state's images, resets tick and does per-state setup, and only then publishes state. A call
	 * for the current state returns at once, so chained levels that re-enter state 6 restart their
	 * music themselves.
	 */
	private void setState(int newState) {
		if (state == newState) {
			return;
		}
		keyHeld = false;
		try {
			drawEnabled = false;
			Thread.sleep(frameDelay);
			imageCache.clear();
			System.gc();
			loadImages(SYS_MIDIS_INDEX[newState]);
			tick = 0;
			switch (newState) {
			case 1:
				playSound(4);
				break;
			case 2:
				frameDelay = 150L;
				setFontSize(1);
				messages = readStrings("//MSG");
				// Leaving play without soft-key drawing removes the Menu and Save commands added
				// on entering state 6.
				if (!softKeyMode && commandPending) {
					clearLeftCommand();
					clearRightCommand();
					commandPending = false;
				}
				break;
			case 3:
				rankCursor = 0;
				break;
			case 5:
				helpPage = 0;
				break;
			case 6:
				if (gameType == 0) {
					frameDelay = 150L;
					// Returning to game 1 from a pause sets tick to 21, skipping both the start
					// banner and the frame-20 resume, and resumes the timer directly.
					if (wasPaused) {
						tick = 21;
						levelTimer.resume();
					}
					wasPaused = false;
				} else {
					frameDelay = 80L;
				}
				if(!softKeyMode) {
					commandPending = true;
					setLeftCommand("Menu");
					setRightCommand("Save");
				}
				keyHeld = false;
				playSoundRepeat(0, -1);
				break;
			case 7:
				// The selection pages open on the chained mode page when summaryScores[6] is set,
				// otherwise on the game list.
				if (scores.summaryScores[6] == 0) {
					subScreen = 0;
				} else {
					subScreen = 4;
				}
				selectorCursor = 0;
				break;
			case 8:
				keysEnabled = false;
				playSound(2);
				System.out.println("scores.Settings[1]: " + scores.summaryScores[1]);
				// Records the finished run: chained (summaryScores[1] == 4) in ranking column 0
				// from row 3, game 1 in column 1 from row 0; it then clears that game's started
				// flag at summaryScores[1] + 1.
				int slot = scores.summaryScores[1] == 4 ? 0 : 1;
				scores.insertScore(slot, scores.extraScores[scores.summaryScores[1] - 1][1]);
				scores.setSummaryValue(scores.summaryScores[1] + 1, 0);
				keysEnabled = true;
				showResume = false;
				menuCursor = 1;
				break;
			case 9:
				prizeState = 0;
				playSound(3);
				break;
			default:
				break;
			}
			drawEnabled = true;
			state = newState;
		} catch (Exception ex) {
			System.out.println("setState:" + ex.toString());
		}
	}

	/**
	 * Handles the message box choices: in messageState 0, choice 0 resumes play; in 1, choice 0
	 * exits and choice 2 replaces the box with message 2; in 2, choice 0 exits. Other choices
	 * close the box or do nothing, and errors are swallowed.
	 */
	public final synchronized void handleMessageKey(int keyCode) {
		try {
			switch (messageState) {
			case 0:
				if (keyCode == 0) {
					messageActive = false;
					setState(6);
					break;
				}
				return;
			case 1:
				if (keyCode == 0) {
					scores.closeStore();
					game.destroyApp(true);
					break;
				}
				if (keyCode == 2) {
					try {
						messageState = 2;
						// The box is sized from the message box margins and rectangle, then
						// centred vertically with centerX() over the screen height.
						int boxHeight = (FRAME_SELECT_OFFSET[0] << 1) + messageBox.boxRect[1] + messageBox.boxRect[3];
						int boxWidth = getWidth() - 10;
						String text = messages[messageState];
						messageBox.setMessage(text, 5, centerX(0, getHeight(), boxHeight), boxWidth, boxHeight, baseIndex);
						return;
					} catch (Exception ex) {
						System.out.println("setMsg err:" + ex.toString());
						break;
					}
				}
				messageActive = false;
				break;
			case 2:
				if (keyCode == 0) {
					scores.closeStore();
					game.destroyApp(true);
				}
				return;
			default:
				return;
			}
		} catch (Exception ex) {

		}
	}
}
