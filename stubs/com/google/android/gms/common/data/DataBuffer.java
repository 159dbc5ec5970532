/*
 * Stand-in for Google Play game services (com.google.android.gms), a sign-in service and a
 * game's server that are not rebuilt here. It keeps one signed-in local player and the scores and
 * achievements it was given in memory, and answers on the main thread.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

/** Results of a load; closed by the receiver once it has read them. */
public class DataBuffer<T> {

	private List<T> items;

	protected DataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	public void close() {
		items = new ArrayList<T>();
	}
}
