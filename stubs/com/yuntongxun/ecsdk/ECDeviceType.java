/* Stand-in for the Yuntongxun IM SDK (not served): the kinds of device an account can be online on. */
package com.yuntongxun.ecsdk;

public enum ECDeviceType {
	PC, ANDROID_PAD, IPAD, WEB, IPHONE, ANDROID_PHONE, UN_KNOW
}
