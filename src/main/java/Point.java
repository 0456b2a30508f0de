/**
 * Mutable pair of int coordinates; the no-argument constructor gives (0, 0).
 */
final class Point {
	public int x;
	public int y;
	
	Point() {
		this.x = 0;
		this.y = 0;
	}
	
	Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
