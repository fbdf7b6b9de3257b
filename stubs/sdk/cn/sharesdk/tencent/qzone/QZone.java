/* Stand-in for ShareSDK's QZone platform name, which no package registry serves. */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
