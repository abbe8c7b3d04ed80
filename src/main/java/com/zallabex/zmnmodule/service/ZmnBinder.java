/*
 * Binder handed to bound clients so they can reach the ZmnService it was built with.
 */
package com.zallabex.zmnmodule.service;

import android.os.Binder;

public class ZmnBinder extends Binder {
	private ZmnService service;

	public ZmnBinder(ZmnService service) {
		this.service = service;
	}

	public ZmnService getService() {
		return service;
	}
}
