import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits tagged message text into coloured line segments, then pages or scrolls through them
 * inside a tiled board.
 */
public final class MessageBox implements LayoutConstants {

	private GameCanvas2 parent = null;
	private boolean visible = true;
	private String lastText = "";

	private int boardX = -1;
	private int boardY = -1;
	private int boardWidth;
	private int boardHeight;
	private int colorIndex;
	private int linesPerPage;
	/**
	 * Insets of the text area inside the board: left, top, right, bottom. For example, a 200 px
	 * wide board gives 164 px of text width.
	 */
	int[] boxRect = { 6 * 3, 10 * 1, 6 * 3, 10 * 1 };
	private int arrowX; // x of the text area
	private int arrowY; // y of the text area
	private int textWidth;
	private int textHeight;
	private int lineSpacing = 0;

	private int bgColor = 0;
	private boolean hasIcon = false;
	private int[] iconFrame;

	private boolean hasTimer = false;
	private int timerDuration = 0;
	private int timerElapsed = 0;

	private boolean hasImage = false;
	private String imageName = "";

	private Vector pages = null;	// one vector of text segments per line

	private int pageCount = 0;		// keeps track of page count
	private int pageIndex = 0;
	private int lineCount = 0;
	private int firstLine = -1;
	private int lastLine = 0;

	private int scrollMode = 0;
	private int cursor = 0;
	private int cursorMax = 0;

	public MessageBox(GameCanvas2 parent) {
		this.parent = parent;
	}

	/**
	 * Only the first key found, in list order, is applied per tag. Its value runs to the end of
	 * the tag. A bad number throws and aborts the layout in setMessage.
	 */
	private void parseTag(String tag) {
		String[] subStrings = { "0x", "btn=", "time=", "img=", "emotion=" };
		int i = 0;
		for (int j = 0; j < subStrings.length; j++) {
			int k;
			if ((k = tag.indexOf(subStrings[j])) != -1) {
				String substring = tag.substring(k + subStrings[j].length());
				switch (j) {
				case 0: // "0x"
					this.bgColor = Integer.parseInt(substring, 16);
					break;
				case 1: // "btn="
					this.hasIcon = true;
					String [] buttonsToBeShown = GameCanvas2.splitCsv(substring);
					iconFrame = new int[buttonsToBeShown.length];
					for ( int ii = 0; ii < buttonsToBeShown.length;ii++) {
						iconFrame[ii] = Integer.parseInt(buttonsToBeShown[ii]);
					}
					break;
				case 2: // "time="
					this.hasTimer = true;
					this.timerDuration = Integer.parseInt(substring);
					this.timerElapsed = 0;
					break;
				case 3: // "img="
					this.hasImage = true;
					this.imageName = substring;
					break;
				case 4: // "emotion="
					i = Integer.parseInt(substring);
					break;
				}
				break;
			}
		}
	}

	public final void setMessage(String str, int x, int y, int width, int height,
			int alignment) {
		try {
			int k = y;
			// The caller's x is ignored.
			x = 5; // the x position is fixed
			if (x != this.boardX) {
				this.arrowX = (x + this.boxRect[0]);
				this.boardX = x;
			}
			if (k != this.boardY) {
				this.arrowY = (k + this.boxRect[1]);
				this.boardY = k;
			}
			try {
				this.parent.setFontSize(alignment); // changes font...
				// Text metrics are recomputed only when size or font index change.
				if ((this.boardWidth != width)
						|| (this.boardHeight != height)
						|| (this.colorIndex != alignment)) {
					this.boardWidth = width;
					this.boardHeight = height;
					this.colorIndex = alignment;

					this.lineSpacing = GameCanvas2.lineHeight;
					this.textWidth = (this.boardWidth - this.boxRect[0] - this.boxRect[2]);
					this.textHeight = (this.boardHeight - this.boxRect[1] - this.boxRect[3]);
					this.linesPerPage = (this.textHeight / this.lineSpacing);
				}
			} catch (Exception ex) {
			}
			String s = str;

			// Each call with a time= tag restarts the countdown, even when the text is unchanged.
			if ((s.indexOf("btn=") != -1) || (s.indexOf("time=") != -1)) {
				this.parent.messageActive = true;
				if (s.indexOf("time=") != -1) {
					this.hasTimer = true;
					this.timerElapsed = 0;
				}
			}
			// Text is re-laid out only when it changes, so repeating the same text keeps the
			// scroll position.
			if (!this.lastText.equals(s))
				try {
					this.cursor = (this.cursorMax = 0);
					this.firstLine = (this.lastLine = 0);
					this.pageCount = (this.pageIndex = 0);
					this.pageCount = 1;
					this.hasIcon = (this.hasTimer = this.hasImage = false);
					int i1 = s.length();
					StringBuffer localStringBuffer = new StringBuffer();
					StringBuffer localStringBuffer1 = new StringBuffer();
					int bool = 0;
					Vector vector = new Vector();
					this.bgColor = 0;
					int startX = 0;
					int lineWidth = 0;
					if (this.pages == null)
						this.pages = new Vector();
					else {
						this.pages.removeAllElements();
					}
					// Widths are measured with the font just set from the font index, which must
					// match the font used for drawing.
					Font font = this.parent.font;
					for (int n = 0; n < i1; n++) {
						char c;
						if ((c = s.charAt(n)) == '<') {
							if (localStringBuffer.length() != 0) {
								TextLine localTextLine = new TextLine(
										this.bgColor,
										localStringBuffer.toString(), startX);
								// The next segment on this line starts at the pixel width reached
								// so far.
								startX = lineWidth;
								localStringBuffer.delete(0,
										localStringBuffer.length());
								vector.addElement(localTextLine);
							}
							bool = 1;
						}
						if (bool != 0) {
							if ((c != '<') && (c != '>')) {
								localStringBuffer1.append(c);
							} else if (c == '>') {
								String substr0;
								substr0 = localStringBuffer1.toString();
								localStringBuffer1.delete(0, localStringBuffer1.length());
								parseTag(substr0);
								bool = 0;
							}
						} else if (((lineWidth += font.charWidth(c)) > this.textWidth)
								|| (c == '\n') || (c == '#')) {
							if ((c == '\n') 
								|| (c == '#')) {
								TextLine localTextLine1 = new TextLine(this.bgColor,
										localStringBuffer.toString(), startX);
								startX = 0;
								vector.addElement(localTextLine1);
								lineWidth = 0;
								this.pages.addElement(vector);
								localStringBuffer.delete(0, localStringBuffer.length());
								vector = new Vector();
							} else {
								TextLine localTextLine2 = new TextLine(this.bgColor,
										localStringBuffer.toString(), startX);
								startX = 0;
								vector.addElement(localTextLine2);
								this.pages.addElement(vector);
								localStringBuffer.delete(0, localStringBuffer.length());
								vector = new Vector();
								localStringBuffer.append(c);
								lineWidth = 0 + font.charWidth(c);
							}
						} else {
							localStringBuffer.append(c);
						}
					}
					if (localStringBuffer.length() > 0) {
						TextLine si;
						si = new TextLine(this.bgColor,
								localStringBuffer.toString(), startX);
						vector.addElement(si);
						this.pages.addElement(vector);
						localStringBuffer.delete(0, localStringBuffer.length());
					}
					this.lastText = s;

					System.gc();
					this.lineCount = this.pages.size();
					// Pages are rounded up: 7 lines at 3 per page give 3 pages. The text area must
					// hold at least one line, or the division throws.
					if (this.lineCount > this.linesPerPage) {
						this.pageCount = (this.lineCount / this.linesPerPage + ((this.lineCount
								% this.linesPerPage > 0) ? 1 : 0));
					} else {
						this.pageCount = 1;
					}
					// Two or three pages scroll line by line, and more pages scroll page by page.
					// A single page keeps cursorMax at 0, so no scrollbar is drawn.
					if (this.pageCount > 1)
						if (this.pageCount <= 3)
							setScrollMode(1);
						else {
							setScrollMode(0);
						}
					updatePages();
				} catch (Exception ex) {
					System.out.println("setMsg err:" + ex.toString());
				}
		} catch (Exception ex) {
		}
	}

	private void setScrollMode(int mode) {
		this.scrollMode = mode;
		if (mode == 0) {
			this.cursorMax = this.pageCount;
		} else {
			// Counts the possible first lines. For example, 7 lines with 3 visible give 5
			// positions.
			this.cursorMax = (this.lineCount - this.linesPerPage + 1);
		}
	}

	private void updatePages() {
		this.firstLine = (this.linesPerPage * this.pageIndex);
		this.lastLine = 0;
		// The last page ends at lineCount and may be shorter than a full page.
		if (this.pageIndex == this.pageCount - 1) {
			this.lastLine = this.lineCount;
		} else
			this.lastLine = (this.firstLine + this.linesPerPage);
	}

	protected final synchronized void handleKey(int keyCode) {
		// Soft keys are compared by magnitude, so negative device codes still match.
		if (Math.abs(keyCode) == GameCanvas2.leftKeyCode) {
			this.parent.handleMessageKey(0);
			return;
		}
		if (Math.abs(keyCode) == GameCanvas2.rightKeyCode) {
			this.parent.handleMessageKey(1);
			return;
		}
		int i;
		// 1, 6 and 8 are the Canvas UP, DOWN and FIRE game actions.
		if ((i = this.parent.getGameAction(keyCode)) == 1) {//UP
			this.cursor -= 1;
			if (this.cursor < 0)
				this.cursor = 0;
			if (this.scrollMode == 0) {
				this.pageIndex -= 1;
				if (this.pageIndex < 0)
					this.pageIndex = 0;
				updatePages();
			} else {
				this.firstLine -= 1;
				if (this.firstLine < 0)
					this.firstLine = 0;
				else
					this.lastLine -= 1;
			}
		}
		if (i == 6) {
			this.cursor += 1;
			if (this.cursor > this.cursorMax - 1)
				this.cursor = (this.cursorMax - 1);
			if (this.scrollMode == 0) {
				this.pageIndex += 1;
				if (this.pageIndex >= this.pageCount - 1)
					this.pageIndex = (this.pageCount - 1);
				updatePages();
			} else {
				this.lastLine += 1;
				if (this.lastLine > this.lineCount)
					this.lastLine = this.lineCount;
				else
					this.firstLine += 1;
			}
		}
		if (i == 8) {
			this.parent.handleMessageKey(2);
			
			return;
		}
	}

	public final void drawMessage() {
		try {
			// Counts drawn frames, not time. The message is released once the count reaches the
			// converted duration.
			if (this.hasTimer) {
				this.timerElapsed += 1;
				if (this.timerElapsed >= GameCanvas2
						.toFrames(this.timerDuration)) {
					this.hasTimer = false;
					this.parent.messageActive = false;
				}
			}
			if ((this.hasImage) && (!this.imageName.equals(""))) {
				this.parent.drawImage(this.imageName, GameCanvas2.centerX(0, this.parent.getWidth(),
						this.parent.getImageWidth(this.imageName)), this.boardY
						- this.parent.getImageHeight(this.imageName) - 4);
			}
			// Restores the box's font if other drawing changed it.
			if (this.colorIndex != GameCanvas2.fontIndex)
				this.parent.setFontSize(this.colorIndex);
			if (this.visible)
				this.parent.drawTiledBox("board", this.boardX, this.boardY,
						this.boardWidth, this.boardHeight, 0);
			if (this.cursorMax > 1) {
				int x = this.arrowX + this.textWidth + 2;
				int y = this.arrowY;
				int barHeight = this.textHeight;

				this.parent.setColor(0xccccff);
				this.parent.graphics.fillRect(x, y, 5, barHeight);
				// The last position is pinned to the bottom so rounding leaves no gap. For
				// example, a 60 px bar with 7 positions gives an 8 px thumb, and position 6 is
				// drawn at y+52 instead of y+48.
				int scrollerHeight = barHeight / this.cursorMax;
				int k = this.cursor == this.cursorMax - 1 ? y + barHeight
						- scrollerHeight : y + scrollerHeight * this.cursor;

				this.parent.setColor(0xffffff);
				this.parent.graphics.drawLine(x, k, x + 5 - 1, k);
				this.parent.graphics.drawLine(x, k, x, k + scrollerHeight);

				this.parent.setColor(0);
				this.parent.graphics
						.drawLine(x, k + scrollerHeight, x + 5 - 1, k
								+ scrollerHeight);
				this.parent.graphics.drawLine(x + 5 - 1, k, x + 5 - 1, k
						+ scrollerHeight);
				// Frame 0 (above) shows when there is more before, frame 1 (below) when there is
				// more after.
				if ((this.cursor != 0) && (this.visible))
					this.parent.drawFrame("arrowMB", this.boardX
							+ (this.boardWidth - this.parent.getFrameWidth("arrowMB")) / 2,
							this.boardY - this.parent.getFrameHeight("arrowMB"), 0);
				if ((this.cursor != this.cursorMax - 1) && (this.visible))
					this.parent.drawFrame("arrowMB", this.boardX
							+ (this.boardWidth - this.parent.getFrameWidth("arrowMB"))/ 2, this.boardY + this.boardHeight,	1);
			}
			int i2;
			Object localObject = null;
			Object localObject1 = null;
			int m = this.firstLine;
			int n = this.lastLine;
			for (i2 = m; i2 < n; i2++) {
				Vector vector2 = (Vector) this.pages.elementAt(i2);
				for (int i3 = 0; i3 < vector2.size(); i3++) {
					TextLine si = (TextLine) vector2.elementAt(i3);
					this.parent.setColor(si.color);
					this.parent.drawText(si.text, this.arrowX + si.offsetX, this.arrowY + this.lineSpacing * (i2 - firstLine));

				}
			}
			if (this.hasIcon) {
				this.parent.drawSoftKeys(iconFrame[0], iconFrame[1], iconFrame[2] );
			}
		} catch (Exception ex) {
		}
	}
}
