/* Stand-in for the ExMobi engine (not rebuilt): a push message handed to the engine. */
package com.welmerex.gaea.export;

public class ExMobiPushInfo {
	public String id;
	public String message;
	public String type;

	@Override
	public String toString() {
		return "ExMobiPushInfo{id=" + id + ", type=" + type + ", message=" + message + "}";
	}
}
