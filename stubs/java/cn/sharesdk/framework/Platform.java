/*
 * Plain stand-in for ShareSDK's Platform (cn.sharesdk.framework): no sign-in service or network is
 * used. showUser authorises a stand-in account of the platform (user id "standin-<name>", name
 * "<name> user", no icon) and reports it with ACTION_USER_INFOR; the system property "sharesdk.auth"
 * set to "error" or "cancel" makes it report that instead. share(ShareParams) records what is
 * shared (ShareSDK.getLastShare) and reports ACTION_SHARE. Results come through the main looper.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private boolean mSsoDisabled;

	protected Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		mListener = l;
	}

	/**
	 * The flag is kept but never read here. In ShareSDK, disabling SSO makes authorisation skip
	 * the platform's own client app and use a web page.
	 */
	public void SSOSetting(boolean disable) {
		mSsoDisabled = disable;
	}

	public void removeAccount() {
		mDb.userId = "";
		mDb.userName = "";
		mDb.userIcon = "";
	}

	/** Authorises the stand-in account if needed and reports its user info (account is ignored). */
	public void showUser(String account) {
		final String outcome = System.getProperty("sharesdk.auth", "complete");
		if ("complete".equals(outcome)) {
			mDb.userId = "standin-" + getName();
			mDb.userName = getName() + " user";
			mDb.userIcon = "";
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = mListener;
				if (l == null) {
					return;
				}
				if ("error".equals(outcome)) {
					l.onError(Platform.this, ACTION_USER_INFOR, new Throwable("authorisation refused"));
				} else if ("cancel".equals(outcome)) {
					l.onCancel(Platform.this, ACTION_USER_INFOR);
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", mDb.userId);
					res.put("nickname", mDb.userName);
					res.put("icon", mDb.userIcon);
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	public void share(ShareParams params) {
		ShareSDK.recordShare(getName(), params);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** What one share carries. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String url;
		private String imageUrl;
		private String site;
		private String siteUrl;
		private int shareType;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
