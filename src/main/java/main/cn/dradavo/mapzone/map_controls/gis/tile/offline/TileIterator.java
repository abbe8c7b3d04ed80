/*
 * Hands out the tile indexes of a list of per-level bounds in rectangular chunks of at most 257 by
 * 257 tiles. The constructor places a cursor at the given level, column and row, and fixes the end
 * at the maximum corner of the last bound. Each next call fills one chunk, moves the cursor right,
 * then down to the next band of rows, and moves to the following bound once levelDone is set. Both
 * public methods are synchronized, so all threads share one cursor.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class TileIterator implements Iterator<List<MzTileBean>> {

	private List<TilesIndexBound> bounds = new ArrayList<>();
	private boolean iteratorEnd = false;
	private boolean levelDone = false;
	private int level;
	private int x;
	private int y;

	private TilesIndexBound bound;
	private int index;
	private int endLevel;
	private int endX;
	private int endY;

	public TileIterator(List<TilesIndexBound> bounds, int level, int x, int y) {
		this.bounds = bounds;
		this.level = level;
		this.x = x;
		this.y = y;
		this.iteratorEnd = false;
		setIndex(getIndex(bounds, level));
		TilesIndexBound bound = bounds.get(bounds.size() - 1);
		this.endLevel = bound.level;
		this.endX = bound.maxTileX;
		this.endY = bound.maxTileY;
	}

	/**
	 * Returns the position of the first bound with the given level, or the list size when none
	 * matches.
	 */
	private int getIndex(List<TilesIndexBound> bounds, int level) {
		int index = 0;
		for (TilesIndexBound bound : bounds) {
			if (bound.level == level) {
                return index;
			}
			index++;
		}
		return index;
	}

	@Override
	public synchronized boolean hasNext() {
		// Stays true until the cursor sits on the last bound's maximum corner and that level has
		// been marked done.
		return endLevel != this.level || endX != this.x || endY != this.y || !levelDone;
	}

	@Override
	public synchronized List<MzTileBean> next() {
		List<MzTileBean> tileIndexs = new ArrayList<>();

		// 本级已经遍历结束
		if (levelDone) {
			nextLevel();
		}

		// 全部级别已遍历结束
		if (iteratorEnd) {
			return null;
		}
		// A chunk runs from the cursor to 256 tiles further, inclusive, capped at the bound's
		// maximum. For example, with x=0 and maxTileX=300 the call yields columns 0 to 256 and
		// moves x to 257. The next call yields 257 to 300 and then advances y.
		int maxX = (x + 256) < bound.maxTileX ? (x + 256) : bound.maxTileX;
		int maxY = (y + 256) < bound.maxTileY ? (y + 256) : bound.maxTileY;
		for (int x = this.x; x <= maxX; x++) {
			for (int y = this.y; y <= maxY; y++) {
				tileIndexs.add(new MzTileBean("", bound.level, x, y));
			}
		}

		// 修改x,y值
		if (maxX == bound.maxTileX) {
			if (maxY == bound.maxTileY) {
				x = bound.maxTileX;
				y = bound.maxTileY;
				levelDone = true;
			} else {
				x = bound.minTileX;
				y = (y + 256 + 1) < bound.maxTileY ? (y + 256 + 1) : bound.maxTileY;
			}
		} else {
			x = (x + 256 + 1) < bound.maxTileX ? (x + 256 + 1) : bound.maxTileX;
		}
		return tileIndexs;
	}

	private void nextLevel() {
		if (index < this.bounds.size() - 1) {
			this.index++;
			this.setIndex(this.index);
			this.x = this.bound.minTileX;
			this.y = this.bound.minTileY;
			this.levelDone = false;
		} else {
			iteratorEnd = true;
		}
	}

	public void setIndex(int index) {
		this.index = index;
		this.bound = this.bounds.get(index);
		this.level = bound.level;
	}

}
