/*
 * Holds a native collection of hit-test results, either owned or borrowed, and hands out mzHitInfo
 * views onto it by index. The no-arg constructor creates the collection natively and owns it, so
 * dispose destroys it once and zeroes the handle. A borrowed handle is left alone. Items from
 * GetHitInfo are built as non-owning, so disposing an item never changes its handle.
 */
package com.lorvetec.api.geometry;

	public class mzHitInfos {
		protected long m_ptr = 0;

		protected boolean m_disposed = false;

		protected boolean m_bDispose = true;

		public mzHitInfos() {
			m_ptr = mzHitInfos_Create();
			m_bDispose = true;
		}

		public mzHitInfos(long hitInfos, boolean dispose) {
			m_ptr = hitInfos;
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
					// Destroy runs only for an owned object that is not yet disposed. The handle
					// is zeroed afterwards, so later calls pass 0.
					mzHitInfos_Destroy(m_ptr);
					m_ptr = 0;
				}
				m_disposed = true;
			}
		}

		@Override
		protected void finalize() throws Throwable {
		}

		private native long mzHitInfos_Create();

		private native void mzHitInfos_Destroy(long hitInfos);

		private native long mzHitInfos_GetHitInfo(long hitInfos, int index);

		private native int mzHitInfos_GetHitInfoCount(long hitInfos);

		private native int mzHitInfos_GetHitedCount(long hitInfos);

		/**
		 * 获取点命中次数
		 */
		public int GetHitInfoCount() {
			return mzHitInfos_GetHitInfoCount(m_ptr);
		}

		/**
		 * 获取点命中信息
		 * 
		 * @param index
		 */
		public mzHitInfo GetHitInfo(int index) {
			long ptr = mzHitInfos_GetHitInfo(m_ptr, index);
			// A zero handle is returned as null rather than wrapped.
			if (ptr == 0) {
				return null;
			}

			return new mzHitInfo(ptr, false);
		}

		public int GetHitedCount() {
			return mzHitInfos_GetHitedCount(m_ptr);
		}
	}
