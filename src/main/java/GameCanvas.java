/*
 * Full-screen MIDP canvas that holds the shared drawing helpers: a static PNG cache filled on
 * demand, sprite-sheet frame geometry, font-size measuring and selection, '#'-separated multi-line
 * text, and a section reader for /String.txt. The constructor reads the test-mode property and
 * picks the two layout font sizes. init then loads the start-up images and indexes the string
 * sections, and that index must exist before any section is read. paint stores the Graphics and
 * calls drawContent, so the draw helpers always use the Graphics from the latest paint. Key codes
 * are mapped to game actions here, and soft keys arrive either as key codes or as commands.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements LayoutConstants, CommandListener {

	public Game game = null;
	/**
	 * Private and only set at its declaration; while false, playSoundRepeat stays silent.
	 */
	private static boolean inputEnabled = true;
	public static long frameDelay = 150;
	public static boolean softKeyMode = true;	// false = soft keys are delivered as commands
	public static boolean testMode = false;
	/**
	 * Key codes the soft keys are matched against; the constructor replaces them with 101 and 100
	 * when soft keys come in as commands.
	 */
	public static int leftKeyCode = 6;
	public static int rightKeyCode = 7;
	public GameScreen screen = null;
	public ScoreTable scores = null;
	public static boolean loaded = false;

	/**
	 * Images keyed by resource name plus ".png" and shared by every canvas instance; loadImages
	 * fills it lazily and buildRegions evicts sheets after measuring them.
	 */
	public static Hashtable imageCache = new Hashtable();
	public boolean cacheBuilt = false;

	/**
	 * Holds two kinds of int arrays: {frameWidth, frameHeight, columns, rows} under image names
	 * from buildRegions, and {byteOffset, byteLength} under keys starting with "//" from
	 * readStrings.
	 */
	private Hashtable frameRegions = new Hashtable();

	public Graphics graphics = null;
	public Font font = null;
	/**
	 * Size slot (0 small, 1 medium, 2 large) last chosen by setFontSize; drawTextLines re-applies
	 * it before drawing.
	 */
	public static int fontIndex = 0;
	private static int cjkWidth = 0;

	public static int lineHeight = 0;
	/**
	 * Line height and width of one CJK glyph for each size slot, filled by setFontSize and
	 * compared in computeLayout.
	 */
	private static int[] lineHeights = { 0, 0, 0 };
	private static int[] charWidths = { 0, 0, 0 };
	/**
	 * Slots chosen by computeLayout for the two layout targets; altIndex stays 2 when no size
	 * comes within 100 px of its target.
	 */
	public static int baseIndex = 0;
	private static int altIndex = 2;

	public static boolean keyHeld = false;
	public static int shakeCount = 0;
	public static int shakeTime = 0;

	private static SoundPlayer soundPlayer = new SoundPlayer();

	private Command leftCommand = null;
	private Command rightCommand = null;

	public boolean commandPending = false;
	public static boolean inCommandAction = false;
	public static boolean handlingKey = false;

	public GameCanvas(Game parent) {
		super();
		// An exception anywhere in setup ends the constructor early, leaving the field defaults in
		// place of the computed layout.
		try {
			this.game = parent;

			this.setFullScreenMode(true);

			String s;
			// Test mode turns on only when the IS_TEST_MODE application property is exactly
			// "true".
			if ((s = this.game.getAppProperty("IS_TEST_MODE")) != null
					&& s.equals("true")) {
				testMode = true;
			}
			// softKeyMode starts true, so this branch runs only if it was set false before
			// construction; commandAction then turns the commands into these key codes.
			if (!softKeyMode) {
				this.setCommandListener(this);
				rightKeyCode = 100;
				leftKeyCode = 101;
			}

			computeLayout();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Loads the images listed in SYS_MIDIS_INDEX[0] and indexes the string sections; readStrings
	 * with a section name returns null until this index exists.
	 */
	public final void init() {
		loadImages(SYS_MIDIS_INDEX[0]);
		readStrings(null);

		loaded = true;
	}

	/**
	 * Runs once per instance. Each SYS_IMAGES entry is "name,columns,rows", and the frame size is
	 * the image size divided by the grid, so a 64x16 sheet with 4 columns and 1 row gives 16x16
	 * frames. The sheet leaves imageCache right after measuring, so drawFrame reloads it on first
	 * use.
	 */
	public final void buildRegions() {
		if (this.cacheBuilt)
			return;
		int frameWidth = 0;
		int frameHeight = 0;
		String[] names = null;
		for (int index = 0; index < SYS_IMAGES.length; index++) {
			String[] spec = splitCsv(SYS_IMAGES[index]);
			loadImages(new String[] { spec[0] });
			int columns = Integer.parseInt(spec[1]);
			int rows = Integer.parseInt(spec[2]);
			frameWidth = getImageWidth(spec[0]) / columns;
			frameHeight = getImageHeight(spec[0]) / rows;
			this.frameRegions.put(spec[0], new int[] { frameWidth, frameHeight, columns, rows });
			names = new String[] { spec[0] };
			try {
				for (int n = 0; n < names.length; n++) {
					if (imageCache.get(names[n]
							+ ".png") != null)
						imageCache.remove(names[n] + ".png");
				}
			} catch (Exception ex) {
			}
		}
		this.cacheBuilt = true;
	}

	/**
	 * Skips names already cached and loads the rest from /images/<name>.png; the first failure
	 * prints a message and stops, so later names in the array stay unloaded.
	 */
	public static void loadImages(String[] names) {
		try {
			Image image;
			for (int i = 0; i < names.length; i++) {
				if ((image = (Image) imageCache.get(names[i]
						+ ".png")) == null) {
					image = Image.createImage("/images/"
							+ names[i] + ".png");
					imageCache.put(names[i] + ".png", image);
				}
			}
		} catch (Exception ex) {
			System.out.println("loadImage err:" + ex.toString());
			return;
		}
	}

	// With null, indexes the "//" sections of /String.txt by byte offset and
	// length; otherwise returns the lines of the named section.
	public final String[] readStrings(String section) {
		InputStream is = null;
		byte[] bytes = null;
		String[] text = null;
		try {
			is = Thread.currentThread().getClass().getResourceAsStream("/String.txt");

			if (section == null) {
				String header = "";
				int start = 0;
				int headerCount = 0;
				// Line buffer of 2000 bytes; the loop condition ends the whole scan once a line
				// fills it.
				bytes = new byte[2000];
				int lineLength = 0;
				int read = 0;
				int n = 0;
				// read counts every byte, CR, LF and NUL included, so it is the byte offset just
				// past the current position.
				while (((n = is.read()) != -1) && (lineLength < bytes.length)) { 
					read++;
					// Lines end at CR (13) while LF and NUL bytes are dropped, so CRLF files give
					// clean lines.
					if (((byte) n != 10) && ((byte) n != 13) && ((byte) n != 0)) {
						bytes[(lineLength++)] = ((byte) n);
					}
					if ((byte) n == 13) {
						String item;
						// A line containing "//" is a section header; its key is the text from
						// "//" onward, and the section starts at the byte after the header's CR.
						if ((item = new String(bytes, 0, lineLength, "UTF-8")).indexOf("//") != -1) {
							if (++headerCount == 1) {
								header = item.substring(item.indexOf("//"));
								start = read;
							} else {
								// When the next header arrives, the previous section's length is
								// the bytes read since its start minus this header line's
								// character count.
								int length = read - start - item.length();
								this.frameRegions.put(header, new int[] { start, length });
								header = item.substring(item.indexOf("//"));
								start = read;
							}
						}
						bytes = new byte[2000];
						lineLength = 0;
					}
				}
			} else {
				// A section name that was never indexed gives a null range; the exception is
				// swallowed and null is returned.
				int[] range = (int[]) this.frameRegions.get(section);
				// Jumps to the section's byte offset, reads its recorded length in one call, then
				// splits it at CR the same way the indexing pass does.
				is.skip(range[0]);
				bytes = new byte[range[1]];
				if (is.read(bytes) != -1) {
					Vector vector = new Vector();
					byte[] lineBytes = new byte[2000];
					int lineLength = 0;
					for (int n = 0; n < bytes.length; n++) {
						int b;
						if (((byte) (b = bytes[n]) != 10) && ((byte) b != 13) && ((byte) b != 0))
							lineBytes[(lineLength++)] = ((byte) b);
						if ((byte) b == 13) {
							vector.addElement(new String(lineBytes, 0, lineLength, "UTF-8"));
							lineBytes = new byte[2000];
							lineLength = 0;
						}
					}
					text = new String[vector.size()];
					vector.copyInto(text);
				}
			}
		} catch (Exception ex) {
		} finally{
			// The stream is closed on every path, including after a swallowed exception.
			if (is != null) try { is.close(); } catch (Exception ex) {}
		}
		return text;
	}

	// Play Sound
	public final void playSound(int index) {
		// Plays the sound once through playSoundRepeat, so the same silence rules apply.
		playSoundRepeat(index, 1);
	}

	public final void playSoundRepeat(int index, int repeat) {
		// Silent when input is disabled or sound is off (summary slot 0 of the score table is 0).
		if ((!inputEnabled) || (scores.summaryScores[0] == 0))
			return;
		SoundPlayer.playSound(index, repeat);
	}

	public static void stopSounds() {
		SoundPlayer.stopSound();
	}

	public void paint(Graphics g) {
		// Keeps this Graphics so the helper draw methods, which take no Graphics parameter, can
		// use it.
		this.graphics = g;
		drawContent();
	}

	/**
	 * Does nothing here; all drawing reached from paint goes through this method.
	 */
	public void drawContent() {
	}

	public final void requestRepaint() {
		repaint();
	}

	// sets the color from a 0xRRGGBB value
	protected final void setColor(int rgb) {
		int red, green, blue;
		int mask = 0xFF;
		// Splits 0xRRGGBB into channels, e.g. 0x3366CC gives red 0x33, green 0x66, blue 0xCC; bits
		// above the low 24 are ignored.
		blue = rgb & mask;
		rgb >>= 8;
		green = rgb & mask;
		rgb >>= 8;
		red = rgb & mask;

		this.graphics.setColor(red, green, blue);
	}

	/**
	 * For each of FRAME_SELECT_OFFSET[0] and [1], picks the font size whose line height is nearest. The
	 * loop runs from large to small with a strict <, so ties keep the larger size. A distance of
	 * 100 or more leaves the defaults.
	 */
	private void computeLayout() {
		// Measures all three sizes first, which leaves fontIndex at 2 with the large font
		// selected.
		for (int i = 0; i < 3; i++)
			setFontSize(i);
		int baseDistance = 100;
		int altDistance = 100;
		for (int i = lineHeights.length - 1; i >= 0; i--) {
			int baseGap;
			if ((baseGap = Math.abs(lineHeights[i] - FRAME_SELECT_OFFSET[0])) < baseDistance) {
				baseDistance = baseGap;
				baseIndex = i;
			}
			int altGap;
			if ((altGap = Math.abs(lineHeights[i] - FRAME_SELECT_OFFSET[1])) < altDistance) {
				altDistance = altGap;
				altIndex = i;
			}
		}
		// Both targets must use different sizes. For heights {12,16,20} and targets {15,17}, both
		// pick 1 and baseIndex becomes 0. The alternate falls back to the base when its glyph is
		// more than 2 px wider than FRAME_CURSOR_OFFSET[1].
		if (baseIndex == altIndex) {
			if (baseIndex >= 1)
				baseIndex--;
			else {
				altIndex++;
			}
			if (charWidths[altIndex] - FRAME_CURSOR_OFFSET[1] > 2)
				altIndex = baseIndex;
		}
	}

	/**
	 * Selects size slot n, applies it to the current Graphics when there is one, and records its
	 * line height and CJK glyph width; the static lineHeight is what text drawing and MessageBox
	 * use for line spacing.
	 */
	protected final void setFontSize(int n) {
		fontIndex = n;
		int size = 0;
		// Before the first paint there is no graphics yet, and only the sizes are measured.
		switch (n) {
		case 0:
			size = Font.SIZE_SMALL;
			break;
		case 1:
			size = Font.SIZE_MEDIUM;
			break;
		case 2:
			size = Font.SIZE_LARGE;
			break;
		}
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		if (this.graphics != null)
			this.graphics.setFont(this.font);
		lineHeight = this.font.getHeight();
		cjkWidth = this.font.stringWidth("中");
		lineHeights[n] = lineHeight;
		charWidths[n] = cjkWidth;
	}

	protected final void drawText(String text, int x, int y) {
		drawTextLines(text, x, y, -1, -1);
	}

	protected final void drawTextColor(String text, int x, int y,
			int color) {
		drawTextLines(text, x, y, color, -1);
	}

	// '#' starts a new line
	private void drawTextLines(String text, int x, int y, int color, int unused) {
		// Exceptions such as a null text or a draw before the first paint are swallowed, and
		// nothing further is drawn.
		try {
			// Re-applies the current slot so font and lineHeight match it even when the Graphics
			// changed since the last call.
			setFontSize(fontIndex);
			int width = 0;
			int end = 0;
			// Each '#' ends a line drawn at y, and y then grows by lineHeight: "A#B" at y 10 with
			// height 16 draws A at 10 and B at 26. The text after the last '#' is drawn last.
			while ((end = text.indexOf('#')) != -1) {
				String str = text.substring(0, end);
				width = 0;
				for (int n = 0; n < str.length(); n++) {
					char c = str.charAt(n);
					width += this.font.charWidth(c);
				}
				// A color of -1 keeps the current Graphics color.
				if (color != -1)
					setColor(color);
				this.graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
				text = text.substring(end + 1);
				y += lineHeight;
			}
			if (color != -1)
				setColor(color);
			this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the text eight times in outlineColor, shifted one pixel in each direction, then once
	 * in fillColor on top; this works because drawText passes -1 and keeps the color set here.
	 */
	protected final void drawOutlinedText(String text, int x, int y,
			int outlineColor, int fillColor) {
		setColor(outlineColor);
		drawText(text, x - 1, y - 1);
		drawText(text, x + 1, y - 1);
		drawText(text, x - 1, y + 1);
		drawText(text, x + 1, y + 1);
		drawText(text, x - 1, y);
		drawText(text, x + 1, y);
		drawText(text, x, y - 1);
		drawText(text, x, y + 1);
		setColor(fillColor);
		drawText(text, x, y);
	}

	/**
	 * Loads the image first if it is not cached; a failed load leaves it null, and the resulting
	 * exception is printed, not thrown.
	 */
	protected final void drawImage(String name, int x, int y) {
		try {
			Image image;
			if ((image = (Image) imageCache.get(name + ".png")) == null) {
				loadImages(new String[] { name });
				image = (Image) imageCache.get(name + ".png");
			}
			this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
			System.out.println("drawImage0 err:" + name + " " + ex.toString());
			return;
		}
	}

	/**
	 * Returns the top-left corner used to center the image on the canvas, or null if measuring or
	 * drawing threw.
	 */
	public final int[] drawCentered(String im) {
		try {
			int[] position = { (getWidth() - getImageWidth(im)) / 2,
					(getHeight() - getImageHeight(im)) / 2 };
			drawImage(im, position[0], position[1]);
			return position;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Loads on demand; if the image cannot be loaded the lookup stays null and getWidth throws
	 * NullPointerException to the caller.
	 */
	public final int getImageWidth(String name) {
		Image image;
		if ((image = (Image) imageCache.get(name + ".png")) == null) {
			loadImages(new String[] { name });
			image = (Image) imageCache.get(name + ".png");
		}
		return image.getWidth();
	}

	/**
	 * Same on-demand lookup as getImageWidth, returning the height.
	 */
	public final int getImageHeight(String name) {
		Image image;
		if ((image = (Image) imageCache.get(name + ".png")) == null) {
			loadImages(new String[] { name });
			image = (Image) imageCache.get(name + ".png");
		}
		return image.getHeight();
	}

	/**
	 * Frames are numbered row by row: with 4 columns, frame 5 is column 1, row 1. The sheet is
	 * shifted so that cell lands at (x, y), and the clip limits drawing to one frame before being
	 * reset to the whole canvas. An unregistered name throws NullPointerException.
	 */
	protected final void drawFrame(String resourceName, int x, int y, int frame) {
		int[] region = (int[]) this.frameRegions.get(resourceName);
		int frameWidth = region[0];
		int frameHeight = region[1];
		int column = frame % region[2];
		int row = frame / region[2];
		this.graphics.setClip(x, y, frameWidth, frameHeight);
		drawImage(resourceName, x - column * frameWidth, y - row * frameHeight);
		this.graphics.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * Both frame getters need buildRegions to have registered the name, otherwise they throw
	 * NullPointerException.
	 */
	public final int getFrameWidth(String resourceName) {
		return ((int[]) this.frameRegions.get(resourceName))[0];
	}

	public final int getFrameHeight(String resourceName) {
		return ((int[]) this.frameRegions.get(resourceName))[1];
	}

	/**
	 * Splits on every comma and keeps empty fields: "a,b," counts 2 commas and gives {"a", "b",
	 * ""}; a string without commas gives a one-element array.
	 */
	public static String[] splitCsv(String str) {
		char divider = ',';
		int dividerCount = 0;
		for (int j = 0; j < str.length(); j++) {
			if (str.charAt(j) == divider) {
				dividerCount++;
			}
		}
		String[] fields = new String[dividerCount + 1];
		String rest = str;
		for (int j = 0; j <= dividerCount; j++) {
			int end;
			if ((end = rest.indexOf(divider)) == -1)
				end = rest.length();
			fields[j] = rest.substring(0, end);
			if (j != dividerCount)
				rest = rest.substring(end + 1);
		}
		return fields;
	}

	// Maps the number keys to game actions, otherwise uses Canvas.getGameAction.
	public int getGameAction(int keyCode) {
		int ret = 0;
		switch (keyCode) {
		case KEY_NUM2:
			ret = UP;
			break;
		case KEY_NUM4:
			ret = LEFT;
			break;
		case KEY_NUM5:
			ret = FIRE;
			break;
		case KEY_NUM6:
			ret = RIGHT;
			break;
		case KEY_NUM8:
			ret = DOWN;
			break;
			
		// Other codes go to the platform mapping; if that throws, 0 is returned.
		default:
			try {
				ret = super.getGameAction(keyCode);
			} catch (Exception ex) {
			}
		}

		return ret;
	}

	/**
	 * Acts only in command mode; inCommandAction stays true while the command is replayed through
	 * keyPressed, and both commands are removed before the key is delivered.
	 */
	public void commandAction(Command c, Displayable s) {
		inCommandAction = true;
		if (!softKeyMode && c == this.leftCommand) {
			clearRightCommand();
			clearLeftCommand();
			keyPressed(rightKeyCode);

		}
		if (!softKeyMode && c == this.rightCommand) {
			clearRightCommand();
			clearLeftCommand();
			keyPressed(leftKeyCode);

		}
		inCommandAction = false;
	}

	/**
	 * Replaces any earlier left command, so at most one is attached; setRightCommand keeps the
	 * same rule for the right side.
	 */
	public final void setLeftCommand(String label) {
		clearLeftCommand();
		this.leftCommand = new Command(label, Command.OK, 1); 

		addCommand(this.leftCommand);
	}

	public final void setRightCommand(String label) {
		clearRightCommand();
		this.rightCommand = new Command(label, Command.EXIT, 1);

		addCommand(this.rightCommand);
	}

	public final void clearLeftCommand() {
		if (this.leftCommand != null) {
			removeCommand(this.leftCommand);
			this.leftCommand = null;
		}
	}

	public final void clearRightCommand() {
		if (this.rightCommand != null) {
			removeCommand(this.rightCommand);
			this.rightCommand = null;
		}
	}
}
