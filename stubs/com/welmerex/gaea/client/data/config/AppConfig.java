/* Stand-in for the ExMobi engine (not rebuilt): the running app's configuration; only the voice keys are read by the host. */
package com.welmerex.gaea.client.data.config;

public class AppConfig {
	public String voiceApiKey;
	public String voiceSecretKey;
}
