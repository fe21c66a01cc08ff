/*
 * Stores a PageView in the DataStore when the task runs; both callbacks are empty, so insert
 * errors are dropped.
 */
package com.garrotor.capi;

class PageRequestTask extends ApiTask<Void> {
	private final PageView request;
	public PageRequestTask (PageView request) {
		this.request = request;
	}

	@Override
	public Void call() throws Exception {
		DataStore manager = getStoryManager();
		manager.insertPageView(request);
		return null;
	}

    @Override
    public void onFailure(Exception e) {
    	//ignoring page view errors
    }

	@Override
	public void onSuccess(Void result) {
		//nothing to do here
	}
}
