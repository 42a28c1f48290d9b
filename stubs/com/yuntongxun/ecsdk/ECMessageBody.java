/* Stand-in for the Yuntongxun IM SDK (not served): the base of every message body. */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
