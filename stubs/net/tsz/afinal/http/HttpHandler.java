/* Stand-in for afinal's HttpHandler (afinal is not served): a running FinalHttp download that can be stopped. */
package net.tsz.afinal.http;

public class HttpHandler<T> {
	private volatile boolean stopped;

	/** Stops the download; no further callbacks are made. */
	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
