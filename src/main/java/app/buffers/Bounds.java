/*
 * Immutable axis-aligned rectangle in double coordinates. Its center is computed once at
 * construction, and it answers point containment and rectangle overlap tests.
 */
package app.buffers;

public final class Bounds {
	public final double minX;
	public final double maxX;
	public final double minY;
	public final double maxY;
	public final double centerX;
	public final double centerY;

	public Bounds(final double minX, final double maxX,
			final double minY, final double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		centerX = (minX + maxX) / 2;
		centerY = (minY + maxY) / 2;
	}

	public final boolean contains(double x, double y) {
		// All four edges are inclusive, so a point lying exactly on the border counts as inside.
		return minX <= x && x <= maxX && minY <= y && y <= maxY;
	}

	public final boolean intersects(final Bounds bounds) {
		final double tminX = bounds.minX;
		final double tmaxX = bounds.maxX;
		final double tminY = bounds.minY;
		final double tmaxY = bounds.maxY;
		// The comparisons are strict, so rectangles that only share an edge do not intersect: for
		// example, maxX 5 and another rectangle's minX 5.
		return tminX < maxX && minX < tmaxX && tminY < maxY && minY < tmaxY;
	}
}
