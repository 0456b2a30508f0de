/*
 * Message board that turns tagged text into wrapped, colored line segments, splits them into pages
 * or a scrolling window, and draws them on a tiled box with a scrollbar, arrows, an optional image
 * and soft-key icons through the GameCanvas2 parent. setMessage lays out the text and must come
 * before drawMessage, which runs once per frame; handleKey moves the visible window between draws.
 * Tags in angle brackets set the color, soft-key icons, a frame timer or an image. The parent's
 * messageActive flag is set for button or timed messages and cleared when the timer runs out.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class MessageBox implements LayoutConstants {

	private GameCanvas2 parent = null;
	private boolean visible = true;
	private String lastText = "";

	private int boardX = -1;
	private int boardY = -1;
	private int boardWidth;
	private int boardHeight;
	private int boxFontSize;
	private int linesPerPage;
	/**
	 * Text insets {left, top, right, bottom} inside the board: 18, 10, 18 and 10 px.
	 */
	int[] boxRect = { 6 * 3, 10 * 1, 6 * 3, 10 * 1 };
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;
	private int lineSpacing = 0;

	private int textColor = 0;
	private boolean hasIcon = false;
	private int[] iconFrame;

	private boolean hasTimer = false;
	private int timerDuration = 0;
	private int timerElapsed = 0;

	private boolean hasImage = false;
	private String imageName = "";

	private Vector lines = null;	// one vector of text segments per line

	private int pageCount = 0;		// keeps track of page count
	private int pageIndex = 0;
	private int lineCount = 0;
	/**
	 * firstLine (inclusive) and lastLine (exclusive) bound the lines drawMessage shows.
	 */
	private int firstLine = -1;
	private int lastLine = 0;

	/**
	 * 0 moves a page per key and 1 moves one line per key; cursor runs from 0 to cursorMax - 1 and
	 * places the scrollbar thumb.
	 */
	private int scrollMode = 0;
	private int cursor = 0;
	private int cursorMax = 0;

	public MessageBox(GameCanvas2 parent) {
		this.parent = parent;
	}

	/**
	 * Applies only the first key found, in the listed order, and takes the rest of the tag as its
	 * value: "0xff0000" sets the color and "btn=1,2,3" gives iconFrame {1, 2, 3}. A bad number
	 * throws into setMessage, which stops parsing and prints the error.
	 */
	private void parseTag(String tag) {
		String[] keys = { "0x", "btn=", "time=", "img=", "emotion=" };
		int emotion = 0;
		for (int j = 0; j < keys.length; j++) {
			int k;
			if ((k = tag.indexOf(keys[j])) != -1) {
				String value = tag.substring(k + keys[j].length());
				switch (j) {
				case 0: // "0x"
					this.textColor = Integer.parseInt(value, 16);
					break;
				case 1: // "btn="
					this.hasIcon = true;
					String [] buttons = GameCanvas2.splitCsv(value);
					iconFrame = new int[buttons.length];
					for ( int n = 0; n < buttons.length;n++) {
						iconFrame[n] = Integer.parseInt(buttons[n]);
					}
					break;
				case 2: // "time="
					this.hasTimer = true;
					this.timerDuration = Integer.parseInt(value);
					this.timerElapsed = 0;
					break;
				case 3: // "img="
					this.hasImage = true;
					this.imageName = value;
					break;
				case 4: // "emotion="
					emotion = Integer.parseInt(value);
					break;
				}
				break;
			}
		}
	}

	public final void setMessage(String text, int x, int y, int width, int height,
			int fontSize) {
		try {
			// The x argument is overwritten, so boards always sit 5 px from the left.
			x = 5; // the x position is fixed
			if (x != this.boardX) {
				this.textX = (x + this.boxRect[0]);
				this.boardX = x;
			}
			if (y != this.boardY) {
				this.textY = (y + this.boxRect[1]);
				this.boardY = y;
			}
			try {
				this.parent.setFontSize(fontSize); // changes font...
				// Layout is recomputed only when the size or font slot changes: a 100 px board
				// with 10 px top and bottom insets and 16 px lines gives 80 / 16 = 5 lines per
				// page.
				if ((this.boardWidth != width)
						|| (this.boardHeight != height)
						|| (this.boxFontSize != fontSize)) {
					this.boardWidth = width;
					this.boardHeight = height;
					this.boxFontSize = fontSize;

					this.lineSpacing = GameCanvas2.lineHeight;
					this.textWidth = (this.boardWidth - this.boxRect[0] - this.boxRect[2]);
					this.textHeight = (this.boardHeight - this.boxRect[1] - this.boxRect[3]);
					this.linesPerPage = (this.textHeight / this.lineSpacing);
				}
			} catch (Exception ex) {
			}

			// This check runs on every call, not only when the text changes.
			if ((text.indexOf("btn=") != -1) || (text.indexOf("time=") != -1)) {
				this.parent.messageActive = true;
				if (text.indexOf("time=") != -1) {
					this.hasTimer = true;
					this.timerElapsed = 0;
				}
			}
			// Unchanged text skips reparsing, so repeated calls keep the scroll position.
			if (!this.lastText.equals(text))
				try {
					// All paging, tag and color state is reset before the new text is parsed.
					this.cursor = (this.cursorMax = 0);
					this.firstLine = (this.lastLine = 0);
					this.pageCount = (this.pageIndex = 0);
					this.pageCount = 1;
					this.hasIcon = (this.hasTimer = this.hasImage = false);
					int length = text.length();
					StringBuffer segment = new StringBuffer();
					StringBuffer tag = new StringBuffer();
					int inTag = 0;
					Vector line = new Vector();
					this.textColor = 0;
					int startX = 0;
					int lineWidth = 0;
					if (this.lines == null)
						this.lines = new Vector();
					else {
						this.lines.removeAllElements();
					}
					Font font = this.parent.font;
					for (int n = 0; n < length; n++) {
						char c;
						// '<' closes the current segment and starts the next one at the width
						// drawn so far, so a color change mid-line continues where the previous
						// text ended.
						if ((c = text.charAt(n)) == '<') {
							if (segment.length() != 0) {
								TextLine textLine = new TextLine(
										this.textColor,
										segment.toString(), startX);
								startX = lineWidth;
								segment.delete(0,
										segment.length());
								line.addElement(textLine);
							}
							inTag = 1;
						}
						// Tag characters are collected until '>' and then applied; they add no
						// width.
						if (inTag != 0) {
							if ((c != '<') && (c != '>')) {
								tag.append(c);
							} else if (c == '>') {
								String tagText = tag.toString();
								tag.delete(0, tag.length());
								parseTag(tagText);
								inTag = 0;
							}
						} else if (((lineWidth += font.charWidth(c)) > this.textWidth)
								|| (c == '\n') || (c == '#')) {
							// A forced break drops the '\n' or '#' itself and starts the next line
							// empty.
							if ((c == '\n') 
								|| (c == '#')) {
								TextLine textLine = new TextLine(this.textColor,
										segment.toString(), startX);
								startX = 0;
								line.addElement(textLine);
								lineWidth = 0;
								this.lines.addElement(line);
								segment.delete(0, segment.length());
								line = new Vector();
							} else {
								// Wrapping moves the overflowing character to the start of the new
								// line, and its width starts the new count.
								TextLine textLine = new TextLine(this.textColor,
										segment.toString(), startX);
								startX = 0;
								line.addElement(textLine);
								this.lines.addElement(line);
								segment.delete(0, segment.length());
								line = new Vector();
								segment.append(c);
								lineWidth = 0 + font.charWidth(c);
							}
						} else {
							segment.append(c);
						}
					}
					// The last unfinished segment becomes the final line.
					if (segment.length() > 0) {
						TextLine textLine = new TextLine(this.textColor,
								segment.toString(), startX);
						line.addElement(textLine);
						this.lines.addElement(line);
						segment.delete(0, segment.length());
					}
					this.lastText = text;

					System.gc();
					this.lineCount = this.lines.size();
					// Pages round up: 11 lines at 5 per page give 2 + 1 = 3 pages.
					if (this.lineCount > this.linesPerPage) {
						this.pageCount = (this.lineCount / this.linesPerPage + ((this.lineCount
								% this.linesPerPage > 0) ? 1 : 0));
					} else {
						this.pageCount = 1;
					}
					// Two or three pages scroll by line, more than three by page; a single page
					// leaves cursorMax at 0, so no scrollbar is drawn.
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

	/**
	 * cursorMax is the number of positions: the page count in page mode, or lineCount -
	 * linesPerPage + 1 window positions in line mode, e.g. 11 - 5 + 1 = 7.
	 */
	private void setScrollMode(int mode) {
		this.scrollMode = mode;
		if (mode == 0) {
			this.cursorMax = this.pageCount;
		} else {
			this.cursorMax = (this.lineCount - this.linesPerPage + 1);
		}
	}

	/**
	 * Shows page pageIndex; the last page ends at lineCount and may be shorter, e.g. page 2 of 11
	 * lines at 5 per page shows only the last line.
	 */
	private void updatePages() {
		this.firstLine = (this.linesPerPage * this.pageIndex);
		this.lastLine = 0;
		if (this.pageIndex == this.pageCount - 1) {
			this.lastLine = this.lineCount;
		} else
			this.lastLine = (this.firstLine + this.linesPerPage);
	}

	protected final synchronized void handleKey(int keyCode) {
		// Soft keys match regardless of sign and are passed to the parent as 0 (left) or 1
		// (right); FIRE is passed as 2.
		if (Math.abs(keyCode) == GameCanvas2.leftKeyCode) {
			this.parent.handleMessageKey(0);
			return;
		}
		if (Math.abs(keyCode) == GameCanvas2.rightKeyCode) {
			this.parent.handleMessageKey(1);
			return;
		}
		int action;
		if ((action = this.parent.getGameAction(keyCode)) == Canvas.UP) {
			this.cursor -= 1;
			if (this.cursor < 0)
				this.cursor = 0;
			// Page mode steps a whole page and rebuilds the range; line mode slides the window up
			// by one unless it is already at the top.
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
		if (action == Canvas.DOWN) {
			this.cursor += 1;
			if (this.cursor > this.cursorMax - 1)
				this.cursor = (this.cursorMax - 1);
			// Line mode slides down only while lastLine stays within lineCount, so the window
			// stops with the last line at the bottom.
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
		if (action == Canvas.FIRE) {
			this.parent.handleMessageKey(2);
			
			return;
		}
	}

	public final void drawMessage() {
		try {
			// The timer counts drawMessage calls; once it reaches the frame count from toFrames,
			// the parent's messageActive flag is cleared.
			if (this.hasTimer) {
				this.timerElapsed += 1;
				if (this.timerElapsed >= GameCanvas2
						.toFrames(this.timerDuration)) {
					this.hasTimer = false;
					this.parent.messageActive = false;
				}
			}
			// The image is centered horizontally, with its bottom edge 4 px above the board.
			if ((this.hasImage) && (!this.imageName.equals(""))) {
				this.parent.drawImage(this.imageName, GameCanvas2.centerX(0, this.parent.getWidth(),
						this.parent.getImageWidth(this.imageName)), this.boardY
						- this.parent.getImageHeight(this.imageName) - 4);
			}
			// Restores the box's font slot if other drawing changed it, so drawing uses the widths
			// the wrapping was measured with.
			if (this.boxFontSize != GameCanvas2.fontIndex)
				this.parent.setFontSize(this.boxFontSize);
			if (this.visible)
				this.parent.drawTiledBox("board", this.boardX, this.boardY,
						this.boardWidth, this.boardHeight, 0);
			// A 5 px scrollbar is drawn right of the text when there is more than one position.
			if (this.cursorMax > 1) {
				int x = this.textX + this.textWidth + 2;
				int y = this.textY;
				int barHeight = this.textHeight;

				this.parent.setColor(0xccccff);
				this.parent.graphics.fillRect(x, y, 5, barHeight);
				// The thumb is barHeight / cursorMax tall, and the last position is pinned to the
				// bottom so rounding leaves no gap: 80 px and 7 positions give an 11 px thumb at
				// 0, 11, ... 55 and finally 69.
				int thumbHeight = barHeight / this.cursorMax;
				int thumbY = this.cursor == this.cursorMax - 1 ? y + barHeight
						- thumbHeight : y + thumbHeight * this.cursor;

				// White top and left edges with black bottom and right edges give the thumb a
				// raised look.
				this.parent.setColor(0xffffff);
				this.parent.graphics.drawLine(x, thumbY, x + 5 - 1, thumbY);
				this.parent.graphics.drawLine(x, thumbY, x, thumbY + thumbHeight);

				this.parent.setColor(0);
				this.parent.graphics
						.drawLine(x, thumbY + thumbHeight, x + 5 - 1, thumbY
								+ thumbHeight);
				this.parent.graphics.drawLine(x + 5 - 1, thumbY, x + 5 - 1, thumbY
						+ thumbHeight);
				// Arrow frame 0 above the board means there is more text above; frame 1 below
				// means more text below.
				if ((this.cursor != 0) && (this.visible))
					this.parent.drawFrame("arrowMB", this.boardX
							+ (this.boardWidth - this.parent.getFrameWidth("arrowMB")) / 2,
							this.boardY - this.parent.getFrameHeight("arrowMB"), 0);
				if ((this.cursor != this.cursorMax - 1) && (this.visible))
					this.parent.drawFrame("arrowMB", this.boardX
							+ (this.boardWidth - this.parent.getFrameWidth("arrowMB"))/ 2, this.boardY + this.boardHeight,	1);
			}
			// Each visible line is drawn at its row offset from firstLine, each segment at its own
			// x offset and color; drawText keeps the color set just before it.
			for (int lineIndex = this.firstLine; lineIndex < this.lastLine; lineIndex++) {
				Vector line = (Vector) this.lines.elementAt(lineIndex);
				for (int n = 0; n < line.size(); n++) {
					TextLine textLine = (TextLine) line.elementAt(n);
					this.parent.setColor(textLine.color);
					this.parent.drawText(textLine.text, this.textX + textLine.offsetX, this.textY + this.lineSpacing * (lineIndex - firstLine));

				}
			}
			// Uses the first three values of the "btn=" tag; fewer values throw, and the exception
			// is swallowed.
			if (this.hasIcon) {
				this.parent.drawSoftKeys(iconFrame[0], iconFrame[1], iconFrame[2] );
			}
		} catch (Exception ex) {
		}
	}
}
