/* Stand-in for the location SDK's Log (not served): the same logger as the project's push Log, which it extends. */
package com.welmerex.loc.utils;

public class Log extends com.welmerex.pushsdk.utils.Log {
}
