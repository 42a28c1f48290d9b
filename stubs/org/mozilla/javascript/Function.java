/* Stand-in for the ExMobi engine's own script classes (not stock Rhino): a page's script function that the host calls back with its arguments. */
package org.mozilla.javascript;

public interface Function {
	Object call(Object[] args);
}
