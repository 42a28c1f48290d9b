/* Stand-in for the ExMobi engine (not rebuilt): the engine's Application base class; it adds nothing to android.app.Application. */
package com.welmerex.gaea.client.base;

import android.app.Application;

public class GmapApiMan extends Application {
}
