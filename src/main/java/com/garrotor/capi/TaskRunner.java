/*
 * Runs a TaskCallback's call on the thread that runs it, then posts either onSuccess or onFailure
 * to a Handler, so the handler's thread receives the outcome.
 */
package com.garrotor.capi;

import android.os.Handler;

class TaskRunner<T> implements Runnable {
	private final Handler handler;
	private final TaskCallback<T> task;

	public TaskRunner(Handler handler, TaskCallback<T> task) {
		this.handler = handler;
		this.task = task;
	}

	public void run() {
		// Uses a flag rather than a null test, so a null result still counts as success and
		// reaches onSuccess.
		boolean hasResult = false;
		T result = null;
		try {
			result = this.task.call();
			hasResult = true;
		} catch (Exception e) {
			Logger.logError("Task failed", e);
			this.handler.post(new FailureRunnable<T>(this.task, e));
		}

		if (hasResult)
			this.handler.post(new SuccessRunnable<T>(this.task, result));
	}

	private static class FailureRunnable<T> implements Runnable {
		private final Exception error;
		private final TaskCallback<T> task;

		public FailureRunnable(TaskCallback<T> task, Exception e) {
			this.error = e;
			this.task = task;
		}

		public void run() {
			this.task.onFailure(this.error);
		}
	}

	private static class SuccessRunnable<T> implements Runnable {
		private final T result;
		private final TaskCallback<T> task;

		public SuccessRunnable(TaskCallback<T> task, T result) {
			this.result = result;
			this.task = task;
		}

		public void run() {
			this.task.onSuccess(this.result);
		}
	}
}
