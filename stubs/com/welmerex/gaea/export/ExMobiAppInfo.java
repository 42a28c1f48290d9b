/* Stand-in for the ExMobi engine (not rebuilt): an app installed in the engine. */
package com.welmerex.gaea.export;

public class ExMobiAppInfo {
	public String appId;
	public String appName;
	public String version;
}
