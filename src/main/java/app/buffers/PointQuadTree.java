/*
 * Region quadtree of MultiPointItem objects keyed by integer points. insertPoint walks down
 * iteratively, splitting a full node into four quadrant children at its midpoints. Items already
 * stored stay where they were inserted, and only later points go deeper. collectPoints recurses
 * over nodes that overlap a query box, scanning a leading fraction of each node's list. That
 * fraction is recomputed from how large each node's area is relative to the map span.
 */
package app.buffers;

import android.graphics.Point;

import com.amap.api.maps.model.MultiPointItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PointQuadTree {
	public final IntBounds bounds;
	public final int depth;
	public List<MultiPointItem> items;
	public int maxItems;
	public List<PointQuadTree> children;

	public PointQuadTree(int minX, int maxX, int minY, int maxY, int depth) {
		this(new IntBounds(minX, maxX, minY, maxY), depth);
	}

	public PointQuadTree(IntBounds bounds, int depth) {
		this.maxItems = 30;
		this.children = null;
		this.bounds = bounds;
		this.depth = depth;
		// Capacity shrinks with depth: 50 at the root, 30 at depth 1, 20 at depths 2–3, 10 at
		// depths 4–5 and 5 below that. This switch always overwrites the initial 30.
		switch(depth) {
		case 0: this.maxItems = 50; break;
		case 1: this.maxItems = 30; break;
		case 2:
		case 3: this.maxItems = 20; break;
		case 4:
		case 5: this.maxItems = 10; break;
		default: this.maxItems = 5;
		}
	}

	public final void collectPoints(final IntBounds bounds,
			final Collection<MultiPointItem> result, float maxComboCount,
			final double mapSpan) {
		if (!this.bounds.intersects(bounds))
			return;
		if (items != null) {
			// maxComboCount is the fraction of this node's list to scan, first items first. At 1
			// every item is checked; at 0.5 a node holding 20 items checks only its first 10.
			final int loops = (int)(items.size() * maxComboCount);
			for (int i = 0; i < loops; i++) {
				final MultiPointItem item = items.get(i);
				final Point it2dPoint = item.getIPoint();
				if (it2dPoint != null && bounds.contains(it2dPoint.x, it2dPoint.y))
					result.add(item);
			}
		}
		// With a positive mapSpan, a cell with areaShare below 0.7 returns after its own items, so
		// its children are skipped. Above 1 the children are scanned fully. In between, a
		// quadratic sets the fraction: 0.7 gives about 0.017, 0.85 about 0.397 and 1.0 about
		// 0.994. A non-positive mapSpan passes the incoming fraction down unchanged.
		if (mapSpan > 0) {
			// Share of the children's points to take, from this cell's area relative to the span
			final double height = (double) this.bounds.maxY - this.bounds.minY;
			final double areaShare = (((double) this.bounds.maxX - this.bounds.minX) * height) / mapSpan;
			if (areaShare < 0.7f) {
				return;
			} else if (areaShare > 1d) maxComboCount = 1;
			else { maxComboCount = (float)(4.8188d * areaShare * areaShare -
					(4.9339d * areaShare) + 1.1093d); }
		}
		if (children != null)
			for (PointQuadTree child : children)
				child.collectPoints(bounds, result, maxComboCount, mapSpan);
	}

	/**
	 * Requires a non-null point from the item. A point outside this node's bounds is silently
	 * dropped.
	 */
	public final void insertPoint(final MultiPointItem item) {
		final Point bd2dPoint = item.getIPoint();
		if (!bounds.contains(bd2dPoint.x, bd2dPoint.y))
			return;

		final int conX = bd2dPoint.x;
		final int conY = bd2dPoint.y;

		PointQuadTree parent = this;
		PointQuadTree child = null;
		while (true) {

			// Check division condition
			if (parent.items == null)
				parent.items = new ArrayList<MultiPointItem>();
			// A node accepts items while its size is at most maxItems, so it ends up holding
			// maxItems + 1 items; the root holds 51. The next insert then splits the node or
			// descends into it. At depth 40 a node never splits and takes any number of items.
			if (parent.items.size() > parent.maxItems && parent.depth < 40) {

				// Attempt to divide
				if (parent.children == null) {
					// Initialize the four quadrants
					parent.children = new ArrayList<PointQuadTree>(4);
					parent.children.add(new PointQuadTree(parent.bounds.minX,
							parent.bounds.midX, parent.bounds.minY,
							parent.bounds.midY, parent.depth + 1));
					parent.children.add(new PointQuadTree(parent.bounds.midX,
							parent.bounds.maxX, parent.bounds.minY,
							parent.bounds.midY, parent.depth + 1));
					parent.children.add(new PointQuadTree(parent.bounds.minX,
							parent.bounds.midX, parent.bounds.midY,
							parent.bounds.maxY, parent.depth + 1));
					parent.children.add(new PointQuadTree(parent.bounds.midX,
							parent.bounds.maxX, parent.bounds.midY,
							parent.bounds.maxY, parent.depth + 1));
				}
				if (parent.children == null) return;

				// Points with y below midY go to the first two children, and x below midX picks
				// the west one. This matches the order in which the children were created.
				if (conY < parent.bounds.midY) {
					if (conX < parent.bounds.midX) { // NW
						child = parent.children.get(0);
					} else { // NE
						child = parent.children.get(1);
					}
				} else {
					if (conX < parent.bounds.midX) { // SW
						child = parent.children.get(2);
					} else { // SE
						child = parent.children.get(3);
					}
				}

				// Descend into the quadrant holding the point
				parent = child;
				continue;
			}
			break;
		}

		// Insert into list
		parent.items.add(item);
	}
}
