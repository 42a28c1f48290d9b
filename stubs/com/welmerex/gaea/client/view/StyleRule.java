/* Stand-in for the ExMobi engine (not rebuilt): a style rule: its properties by name. */
package com.welmerex.gaea.client.view;

import java.util.HashMap;
import java.util.Map;

public class StyleRule {
	public final Map<String, String> properties = new HashMap<String, String>();
}
