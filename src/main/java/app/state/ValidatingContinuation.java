/*
 * Saves Resolver.validate's state across a suspension; on resume it records the result, sets the
 * top bit of pending, and calls validate again with only this frame.
 */
package app.state;

import coroutines.Resumable;
import http.Url;
import suspension.SuspendFrame;

public final class ValidatingContinuation extends SuspendFrame {
	public Url flow;
	public Object result;
	public int pending;

	public ValidatingContinuation(Resumable continuation) {
		super(continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		this.pending |= Integer.MIN_VALUE;
		return Resolver.validate(null, null, null, null, null, null, null, this);
	}
}
