/*
 * Finds which map tiles of an offline download task fall on the task's geometry, and spreads that
 * work over a shared thread pool. run_try queues one CalcTileBoundTask for each download bound.
 * Each worker either halves a large bound and keeps only the halves that touch the geometry, or
 * tests a small bound tile by tile. Hits go to the LoopListen as lists of TileIndex. An AtomicLong
 * counts outstanding work, and isRunning, set by run_try and stop under a shared lock, lets
 * pending workers quit early.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;
import com.calvira.dradavo.error.MzRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.TileIndex;

public class LoopTileTask extends MzRunnable {

	private MzOfflineDownloadTask task;
	private final mzGeometry geometry;
	private final TileSchema schema;
	private final int srid;
	private final double dTolerance;
	private final AtomicLong runTaskCount;
	private ThreadPoolExecutor executorService;

	/**
	 * Monitor shared by setState and calcTileBoundCount, so stop() cannot clear isRunning between
	 * the running check and the queueing of a new task.
	 */
	private Object lock = new Object();

	private boolean isRunning = false;

	protected LoopListen loopListen;

	public LoopTileTask(MzOfflineDownloadTask task, ThreadPoolExecutor executorService, LoopListen loopListen) {
		super(null);
		this.task = task;
		this.executorService = executorService;
		this.geometry = (mzGeometry) task.getGeometry().getInternalObject();
		this.schema = task.getSchema();
		this.srid = task.getSchema().getCoordinateSystem().getSrid();
		this.dTolerance = geometry.getTolerance();
		// Counts CalcTileBoundTask instances queued but not yet finished, plus one while run_try
		// is still queueing bounds. When it falls to zero,
		// onLoopFinish fires.
		this.runTaskCount = new AtomicLong(0);
		this.loopListen = loopListen;
	}

	public void setLoopListen(LoopListen loopListen) {
		this.loopListen = loopListen;
	}

	@Override
	public void run_try(Context content) throws Exception {

		if (loopListen != null) {
			loopListen.onBeforeRun();
		}

		setState(true);

		// This guard count is held while the bounds are queued. Without it, a fast first worker
		// could drop the count to zero and report onLoopFinish before later bounds were queued.
		runTaskCount.incrementAndGet();
		List<TilesIndexBound> calcIndexBounds = task.getDownloadBound();
		for (TilesIndexBound bound : calcIndexBounds) {
			calcTileBoundCount(bound);
		}
		// The count reaches zero here only if nothing was queued or every queued worker has
		// already finished; otherwise the last CalcTileBoundTask reports completion.
		if (runTaskCount.decrementAndGet() <= 0) {
			if (loopListen != null) {
				loopListen.onLoopFinish(task.getId());
			}
			isRunning = false;
		}
	}

	private void setState(boolean isRunning) {
		synchronized (lock) {
			this.isRunning = isRunning;
		}

	}

	/**
	 * Queues one bound on the shared executor and increments the counter first, so the count
	 * cannot reach zero before the new worker runs. When stopped, it queues nothing and leaves the
	 * count unchanged.
	 */
	public void calcTileBoundCount(TilesIndexBound bound) {
		synchronized (lock) {
			if (isRunning) {
				runTaskCount.incrementAndGet();
				executorService.execute(new CalcTileBoundTask(bound));
			}
		}
	}

	/**
	 * Reports a bound that lies wholly inside the geometry. If onHitTileBound returns true, the
	 * listener takes the bound as a whole; otherwise every tile in the inclusive ranges is listed.
	 * For example, x 2..3 and y 5..6 at level 12 gives four TileIndex entries. With no listener,
	 * nothing is done.
	 */
	private void addBoundCount(TilesIndexBound bound) {
		if (loopListen != null) {
			if (loopListen.onHitTileBound(bound)) {
				return;
			}

			List<TileIndex> tiles = new ArrayList<TileIndex>();
			int level = bound.level;
			for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
				for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
					tiles.add(new TileIndex(level, x, y));
				}
			}
			if (tiles.size() > 0 && loopListen != null) {
				loopListen.onHitTiles(tiles);
			}
		}
	}

	/**
	 * Worker for one bound: bounds of 8 tiles or more are halved and each half is classified
	 * against the geometry, while smaller bounds are tested tile by tile.
	 */
	private class CalcTileBoundTask extends MzRunnable {

		private TilesIndexBound bound;

		public CalcTileBoundTask(TilesIndexBound bound) {
			super(null);
			this.bound = bound;
		}

		@Override
		public void run_try(Context content) throws Exception {

			if (isSplit(this.bound)) {
				List<TilesIndexBound> splitBounds = splitBound(this.bound);
				for (TilesIndexBound splitBound : splitBounds) {
					if (!isRunning) {
						return;
					}
					mzEnvelope envelope = getMzEnvelope(splitBound);
					// 面完全包含该矩形时，范围内的瓦片全部命中，无需再细分
					if (mzSpatialAnylize.IsContains(geometry, envelope, dTolerance)) {
						addBoundCount(splitBound);
					} else
					if (mzSpatialAnylize.IsIntersect(geometry, envelope, dTolerance)) {
						calcTileBoundCount(splitBound);
					}
				}
				// The children were already counted by calcTileBoundCount, so this decrement for
				// the parent cannot bring the count to zero while they are pending.
				decrementTaskCount();
			} else {
				if (!isRunning) {
					return;
				}
				List<TileIndex> tiles = new ArrayList<TileIndex>();
				int level = bound.level;
				// Side length of one tile at this level in map units, shared by every tile of the
				// bound.
				double wPerTile = schema.getWidthPerTile(bound.level, schema.getTileSize());
				for (int x = this.bound.minTileX; x <= this.bound.maxTileX; x++) {
					double tileMinX = schema.getXOfTile(x, wPerTile);
					double tileMaxX = tileMinX + wPerTile;
					for (int y = this.bound.minTileY; y <= this.bound.maxTileY; y++) {
						if (!isRunning) {
							return;
						}
						// getYOfTile gives one horizontal edge and the other lies one tile width
						// below it. The corner order matches getMzEnvelope, so a one-tile bound
						// yields the same envelope in both places.
						double tileMaxY = schema.getYOfTile(y, wPerTile);
						double tileMinY = tileMaxY - wPerTile;
						mzEnvelope envelope = new mzEnvelope(tileMinX, tileMaxY, tileMaxX, tileMinY);
						envelope.setSrid(srid);
						// A tile counts as hit if it intersects the geometry at all, so edge tiles
						// that are partly outside are included.
						if (mzSpatialAnylize.IsIntersect(geometry, envelope, dTolerance)) {
							tiles.add(new TileIndex(level, x, y));
						}
					}
				}
				if (!isRunning) {
					return;
				}
				// All hits of the bound go to the listener in one call; an empty list is not
				// reported.
				if (tiles.size() > 0 && loopListen != null) {
					loopListen.onHitTiles(tiles);
				}
				decrementTaskCount();
			}
		}

		/**
		 * Releases this worker's count. The worker that brings it to zero reports onLoopFinish
		 * with the task id and clears isRunning.
		 */
		private void decrementTaskCount() {
			long calcRunTaskCount = runTaskCount.decrementAndGet();
			if (calcRunTaskCount <= 0) {
				if (loopListen != null) {
					loopListen.onLoopFinish(task.getId());
				}
				isRunning = false;
			}
		}
	}

	/**
	 * Envelope covering a whole bound. X runs from the left edge of minTileX to the left edge of
	 * maxTileX plus one tile width. Y runs from the edge of minTileY to one tile width past the
	 * edge of maxTileY. The envelope is stamped with the schema's SRID.
	 */
	private mzEnvelope getMzEnvelope(TilesIndexBound bound) {
		double wPerTile = schema.getWidthPerTile(bound.level, schema.getTileSize());
		double left = schema.getXOfTile(bound.minTileX, wPerTile);
		double right = schema.getXOfTile(bound.maxTileX, wPerTile) + wPerTile;
		double top = schema.getYOfTile(bound.maxTileY, wPerTile) - wPerTile;
		double bottom = schema.getYOfTile(bound.minTileY, wPerTile);
		mzEnvelope envelope = new mzEnvelope(left, bottom, right, top);
		envelope.setSrid(srid);
		return envelope;
	}

	/**
	 * Callbacks from the tile search. onHitTiles runs on executor threads, and onLoopFinish runs
	 * on whichever thread drops the count to zero. The default onHitTileBound of false makes
	 * addBoundCount expand a bound into single tiles.
	 */
	public abstract static class LoopListen {

		public abstract void onBeforeRun();

		public abstract boolean onLoopFinish(long id);

		public abstract void onHitTiles(List<TileIndex> indexs);

		public boolean onHitTileBound(TilesIndexBound bound) {
			return false;
		}
	}

	public MzOfflineDownloadTask getTask() {
		return task;
	}

	/**
	 * Only clears the flag: nothing new is queued afterwards, and running workers return at their
	 * next isRunning check.
	 */
	public void stop() {
		setState(false);
	}

	/**
	 * Halves the bound along its larger side, working on clones so the input stays unchanged. For
	 * example, when getWidth() is not less than getHeight(), x 0..9 splits at midX 4 into 0..4 and
	 * 5..9, and 0..8 gives 0..4 and 5..8.
	 */
	private List<TilesIndexBound> splitBound(TilesIndexBound bound) {
		List<TilesIndexBound> bounds = new ArrayList<>();
		TilesIndexBound b1 = bound.clone();
		TilesIndexBound b2 = bound.clone();
		if (bound.getWidth() >= bound.getHeight()) {
			int midX = (bound.minTileX + bound.maxTileX) / 2;
			b1.maxTileX = midX;
			b2.minTileX = midX + 1;
		} else {
			int midY = (bound.minTileY + bound.maxTileY) / 2;
			b1.maxTileY = midY;
			b2.minTileY = midY + 1;
		}
		bounds.add(b1);
		bounds.add(b2);
		return bounds;
	}

	/**
	 * Threshold below which bounds are checked tile by tile rather than halved.
	 */
	private boolean isSplit(TilesIndexBound bound) {
		return bound.getTileCount() >= 8;
	}
}
