/* Stand-in for the ExMobi engine (not rebuilt): the engine's settings (server address, client id). */
package com.welmerex.gaea.export;

public class ExMobiSettingInfo {
	public int cacheTime;
	public boolean isSsl;
	public String ip;
	public String port;
	public String sslPort;
	public String rootActivityName;
	public String clientid;
	public boolean isPad;
}
