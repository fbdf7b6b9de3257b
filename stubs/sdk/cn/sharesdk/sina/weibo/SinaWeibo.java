/* Stand-in for ShareSDK's SinaWeibo platform name, which no package registry serves. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
