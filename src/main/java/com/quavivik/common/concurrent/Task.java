/*
 * Work unit holding its input: a background step computes Output, a foreground step consumes it.
 */
package com.quavivik.common.concurrent;

public abstract class Task<Input, Output> {

	public Input mInput;

	public Task(Input input) {
		mInput = input;
	}

	protected abstract Output onDoInBackground(Input input);

	protected abstract void onPostExecuteForeground(Output output);
}
