/* Stand-in for ShareSDK's Wechat platform name, which no package registry serves. */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
