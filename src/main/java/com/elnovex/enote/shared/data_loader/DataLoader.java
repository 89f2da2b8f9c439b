/*
 * Contract for loading a resource, cancelling the load and fetching the loaded data.
 */
package com.elnovex.enote.shared.data_loader;

public interface DataLoader<Resource,Data> {
	boolean load(Resource resForLoad);
	
	void cancel();

	boolean isCanceled();
	
	Data obtainData();
}
