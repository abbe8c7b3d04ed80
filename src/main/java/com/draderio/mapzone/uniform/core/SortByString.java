/*
 * Orders strings lexicographically using String.compareTo.
 */
package com.draderio.mapzone.uniform.core;

import java.util.Comparator;

class SortByString implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		return s1.compareTo(s2);
	}

}
