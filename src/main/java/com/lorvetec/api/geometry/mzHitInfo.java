/*
 * Wraps a native hit-test result handle and reads from it whether a point was hit, plus the hit
 * vertex, path and polygon indexes. The handle comes from the caller. dispose clears the handle
 * only when the object was built as owning, and it marks the object disposed so that repeat calls
 * do nothing.
 */
package com.lorvetec.api.geometry;

	public class mzHitInfo {

		protected long m_ptr = 0;

		protected boolean m_disposed = false;

		protected boolean m_bDispose = true;

		public mzHitInfo(long hitInfo, boolean dispose) {
			m_ptr = hitInfo;
			m_bDispose = dispose;
		}

		public final long GetHandle() {
			return m_ptr;
		}

		public void dispose() {
			dispose(true);
		}

		protected void dispose(boolean disposing) {
			if (!m_disposed) {
				if (m_bDispose) {
					m_ptr = 0;
				}
				m_disposed = true;
			}
		}

		@Override
		protected void finalize() throws Throwable {
		}

		/**
		 * 判断是点是否已命中
		 */
		public boolean IsAtPoint() {
			// The native call reports a hit as 1, and any other value reads as false.
			return mzHitInfo_IsAtPoint(m_ptr) == 1;
		}

		/**
		 * 获取点命中的顶点的索引
		 */
		public int GetPointIndex() {
			return mzHitInfo_PointIndex(m_ptr);
		}

		/**
		 * 获取点命中的路径的索引
		 */
		public int GetPathIndex() {
			return mzHitInfo_PathIndex(m_ptr);
		}

		/**
		 * 获取点命中的面的索引
		 */
		public int GetPolygonIndex() {
			return mzHitInfo_PolygonIndex(m_ptr);
		}

		private native int mzHitInfo_IsAtPoint(long hitInfo);

		private native int mzHitInfo_PathIndex(long hitInfo);

		private native int mzHitInfo_PointIndex(long hitInfo);

		private native int mzHitInfo_PolygonIndex(long hitInfo);
	}
