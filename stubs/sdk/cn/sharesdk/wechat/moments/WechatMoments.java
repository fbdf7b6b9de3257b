/* Stand-in for ShareSDK's WechatMoments platform name, which no package registry serves. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
