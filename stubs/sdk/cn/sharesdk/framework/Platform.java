/*
 * Stand-in for ShareSDK's Platform, which no package registry serves. share() reaches no
 * social network: it keeps the parameters (getShareParams) and reports completion to the
 * listener it was given.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private ShareParams shareParams;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is ignored here. In ShareSDK, SSOSetting(true) turns off authorization through the
	 * installed client app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void share(ShareParams params) {
		shareParams = new ShareParams(params);
		System.out.println("[ShareSDK stand-in] " + name + " shares " + shareParams);
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/** What the last share() was given. */
	public ShareParams getShareParams() {
		return shareParams;
	}

	public static class ShareParams extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public ShareParams() {
		}

		ShareParams(ShareParams params) {
			super(params);
		}

		public void setTitle(String title) {
			put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setSite(String site) {
			put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}
