/* Stand-in for the Yuntongxun IM SDK (not served): a message notification (read/revoke) from the server. */
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
