/*
 * Holds the locals of a suspended Resolver.process call between resumptions; invokeSuspend stores
 * the resumed result, sets the top bit of input, and re-enters process with this frame as its only
 * non-null argument.
 */
package app.state;

import java.util.Iterator;
import java.util.List;

import coroutines.Resumable;
import http.Request;
import suspension.SuspendFrame;
import validation.RequestValidator;

public final class ProcessingContinuation extends SuspendFrame {
	public RequestValidator owner;
	public Object pending;
	public Request request;
	public List items;
	public Iterator current;
	public Candidate candidate;
	public Object result;
	public int input;

	public ProcessingContinuation(Resumable continuation) {
		super(continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		this.input |= Integer.MIN_VALUE;
		return Resolver.process(null, null, null, null, null, this);
	}
}
