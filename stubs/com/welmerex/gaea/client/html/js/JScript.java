/* Stand-in for the ExMobi engine (not rebuilt): a page's script. No script engine runs: the page's functions are Java callbacks defined by name, and calling a function that is not defined does nothing. */
package com.welmerex.gaea.client.html.js;

import java.util.HashMap;
import java.util.Map;

public class JScript {
	public interface Function {
		Object call(Object[] args);
	}

	private final Map<String, Function> functions = new HashMap<String, Function>();

	public void define(String name, Function function) {
		functions.put(name, function);
	}

	public Object callJSFunction(String name) {
		return callJSFunction(name, new Object[0]);
	}

	public Object callJSFunction(String name, Object[] args) {
		Function f = functions.get(name);
		return f == null ? null : f.call(args);
	}
}
