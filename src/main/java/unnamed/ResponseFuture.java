/*
 * Collects responses for one message id in a queue so a caller can wait for them; several
 * responses may arrive, and each get takes one. Errors are stored apart from the queue and read
 * through getError.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ResponseFuture<R extends Response> implements Future<Response> {

	public Throwable error;
	public int msgId;
	public TransportConnection connection;
	public BlockingQueue<R> queue;

	public boolean canceled = false;

	public ResponseFuture(TransportConnection connection, int msgId) {
		this.queue = new LinkedBlockingQueue<R>();
		this.msgId = msgId;
		this.connection = connection;
	}

	public void setCanceled(){
		this.canceled = true;
	}

	@Override
	public R get() throws InterruptedException {
		// Blocks until a response is queued and removes it.
		return queue.take();
	}

	@SuppressWarnings("unchecked")
	@Override
	public R get(long timeout, TimeUnit unit) throws InterruptedException {
		// Returns null when nothing arrives before the timeout ends.
		return queue.poll(timeout, unit);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {

		// A repeat cancel returns true without touching the connection or queue again.
		if (this.canceled) {
			return this.canceled;
		}
		this.canceled = true;
		if (this.connection.hasFlag(msgId))
			connection.setPriority(msgId);
		// Queued responses are discarded; mayInterruptIfRunning has no effect.
		queue.clear();
		return this.canceled;
	}

	@Override
	public boolean isCancelled() {
		return canceled;
	}

	@Override
	public boolean isDone() {
		throw new UnsupportedOperationException("Operation not supported");
	}

	public Throwable getError() {
		return error;
	}
	

	/**
	 * 
	 * Add a response which arrived for this request
	 * 
	 * @param response The response to add
	 */
	public void addResult(R response) {
		queue.add(response);
	}

	public void setError(Throwable ex) {
		this.error = ex;
	}
	
	
	@Override 
	public String toString() {
		return "[msgId : " + msgId+ ", size : " +  queue.size() + ", Canceled :" + canceled+ "]";
	}
}
