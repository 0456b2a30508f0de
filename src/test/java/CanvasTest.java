/*
 * Checks that GameCanvas.splitCsv keeps empty fields and then, with the game at its menu, compares
 * the frame sizes of three sheets. Finally it draws frame 6 of m2_ball into a blank 128 x 160
 * image and counts the pixels in that sheet's flat colour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GameCanvas splits "name,columns,rows" specs and cuts each sprite sheet into its frame grid. */
public class CanvasTest {
	@Test
	public void splitKeepsEmptyFieldsAndSheetsAreCutIntoTheirFrames() throws Exception {
		assertArrayEquals(new String[] {"a", "", "b"}, GameCanvas.splitCsv("a,,b"));
		assertArrayEquals(new String[] {""}, GameCanvas.splitCsv(""));
		assertArrayEquals(new String[] {"m2_ball", "4", "3"}, GameCanvas.splitCsv("m2_ball,4,3"));

		final GameCanvas2 canvas = Phone.startToMenu();
		assertEquals(80, canvas.getFrameWidth("menu"));
		assertEquals("menu entries are 18 px apart", 18, canvas.getFrameHeight("menu"));
		assertEquals(10, canvas.getFrameWidth("m2_ball"));
		assertEquals(10, canvas.getFrameHeight("m2_ball"));
		assertEquals(10, canvas.getFrameWidth("m3_no"));
		assertEquals(12, canvas.getFrameHeight("m3_no"));

		final Image image = Image.createImage(128, 160);
		// The offscreen graphics is set and used on the display's event thread, so no host paint
		// runs with it swapped in.
		Phone.serially(() -> {
			canvas.graphics = image.getGraphics();
			canvas.drawFrame("m2_ball", 20, 30, 6);
		});
		int[] pixels = Phone.pixels(image);
		int ball = Phone.colour("m2_ball");
		int painted = 0;
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 128; x++) {
				if (pixels[y * 128 + x] == ball) {
					painted++;
					assertEquals("frame 6 is drawn only in its own 10 x 10 box", true, x >= 20 && x < 30 && y >= 30 && y < 40);
				}
			}
		}
		// 10 x 10 = 100, so the frame fills its whole box and no pixel of that colour lies outside
		// it.
		assertEquals(100, painted);
	}
}
