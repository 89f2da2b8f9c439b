/*
 * Template base for loaders: load clears the cancel flag, validates the resource, runs the
 * subclass onLoad and reports false on any exception or cancellation. cancel sets the flag and
 * calls onCancel unless the load is already cancelled.
 */
package com.elnovex.enote.shared.data_loader;

public abstract class AbstractDataLoader<Resource,Data> implements DataLoader<Resource,Data> {

	/**
	 * Volatile so that a cancel from another thread is seen by the checks in load.
	 */
	private volatile boolean canceled;

	@Override
	final public boolean load(Resource resForLoad) {
		canceled = false;
		boolean result = false;;

		try{
			if( !validateResource(resForLoad) ){
				throw new IllegalArgumentException("resForLoad :" + resForLoad);
			}
			result = canceled ? false : onLoad(resForLoad);
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		
		return canceled ? false : result;
	}
	
	@Override
	final public void cancel() {
		if( !canceled ){
			canceled = true;
			onCancel();
		}
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	protected abstract boolean onLoad(Resource resource);
	
	protected boolean validateResource(Resource resource){
		return resource != null;
	}
	
	protected void onCancel(){};
}
