/**
 * One coloured text segment of a MessageBox line, drawn offsetX pixels from the line start.
 */
final class TextLine {
	public int color;
	public String text;
	public int offsetX;

	TextLine(int color, String text, int offsetX) {
		this.color = color;
		this.text = text;
		this.offsetX = offsetX;
	}
}
