/* Stand-in for the ExMobi engine (not rebuilt): the user the engine registers. */
package com.welmerex.gaea.export;

public class ExMobiRegisterInfo {
	public String ec;
	public String name;
	public String phone;
}
