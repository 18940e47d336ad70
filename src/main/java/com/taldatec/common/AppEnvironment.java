/*
 * Holds process-wide SDK state: a lazily created singleton carrying the app id, login flag, token
 * and user info, plus static screen fields, preference key constants and one static Config of
 * display and payment-channel flags. initConfig must run before getConfig, getBaseAccountUrl or
 * getBasePayUrl; it reads the bundled property.cfg asset into a new Config and into the URL and
 * key overrides, then hands off to getServerConfig. That method makes sure a writable copy of the
 * asset exists in the app's files directory. On a pool thread it then merges server-supplied
 * values into that copy, saves it, reapplies the flags to the same Config and finally builds the
 * floating bar. Both AppEnvironment and Config can travel through a Parcel, and each reads its
 * fields back in the exact order it writes them.
 */
package com.taldatec.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.widget.NewLKFloatingBar;
import com.taldatec.platform.LKPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppEnvironment implements Parcelable {
	/**
	 * App的ID
	 */
	private String appId;
	/**
	 * 是否登录
	 */
	private boolean isLogin;
	/**
	 * 用户令牌
	 */
	private String token;
	/**
	 * Created on demand by getUserInfo, so that getter never returns null even after
	 * setUserInfo(null) or when the Parcel held no user info.
	 */
	private UserInfo userInfo;
	
	/**
	 * These static screen values are shared process-wide and are not written to the Parcel, so an
	 * unparcelled copy does not carry them.
	 */
	public static int mUIWidth;
	public static int orientation;
	public static int screenHeight;
	public static int screenWidth;
	
	public static String validCode;
	public static boolean isFirstCheckAccount=true;
	
	//用于获取当前登录用户
	public static final String KEY_GET_HISTORY_ACCOUNT="com.taldatec.obtain.account";
	public static final String KEY_AUTO_LOGIN="autoLogin";
	
	//用于获取遊客登錄狀態
	public static final String KEY_GUEST_ALREADY_LOGIN="com.taldatec.guest.alreadylogin";
	
	//用于获取遊客當前選擇是否展示了bind帳號彈層
	public static final String KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG="com.taldatec.guest.show_dialog";
	
	public String version="v2.0.0.0";
	/**
	 * File name under the app's files directory that holds the local copy of property.cfg; the
	 * server refresh rewrites it.
	 */
	private static final String SERVER_CONFIG_PATH = "serverConfig.cfg";
	
	private AppEnvironment() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them (app id, login int, token, user
	 * info); reordering either side shifts every later field. A stored 1 means logged in, and any
	 * other int reads as false.
	 */
	private AppEnvironment(Parcel in) {
		appId = in.readString();
		isLogin = in.readInt() == 1 ? true : false;
		token = in.readString();
		userInfo = (UserInfo) in.readSerializable();
	}

	/**
	 * The JVM initializes EnvironmentHolder once, on the first call here, so every caller gets the
	 * same object; instances built from a Parcel are separate copies.
	 */
	public static AppEnvironment getInstance() {
		return EnvironmentHolder.INSTANCE;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	private static final class EnvironmentHolder {
		private static AppEnvironment INSTANCE = new AppEnvironment();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		// Encodes the boolean as 1 or 0, which the Parcel constructor turns back into true only
		// for 1.
		dest.writeInt(isLogin == true ? 1 : 0);
		dest.writeString(token);
		dest.writeSerializable(userInfo);
	}

	public static final Parcelable.Creator<AppEnvironment> CREATOR = new Creator<AppEnvironment>() {
		@Override
		public AppEnvironment[] newArray(int size) {
			return new AppEnvironment[size];
		}

		@Override
		public AppEnvironment createFromParcel(Parcel source) {
			return new AppEnvironment(source);
		}
	};

	/**
	 * A Config is built only by initConfig or from a Parcel. initConfig overwrites every flag and
	 * the forum URL, so the field defaults below last only until then; protocolUrl keeps its
	 * default until the background refresh sets it.
	 */
	public static class Config implements Parcelable {
		private boolean isShowFloat = true;
		private boolean isShowForum = true;
		private boolean isShowGames = true;
		private boolean isDebug = true;
		private boolean isShowAliPay = true;
		private boolean isShowWXPay = true;
		private boolean isShowUnionPay = true;
		private boolean isShowMO9Pay = false;
		private boolean isShowLkcardPay = true;
		private boolean isShowChargeCardPay = true;
		/**
		 * CP游戏论坛地址
		 */
		private String forumUrl = "http://forum.example";
		/**
		 * CP游戏协议地址
		 */
		private String protocolUrl = "http://www.company.example/protocol.shtml";

		private Config() {
		}

		/**
		 * Order is four display flags, forum URL, protocol URL, then six payment flags, matching
		 * writeToParcel exactly.
		 */
		private Config(Parcel in) {
			isShowFloat = in.readInt() == 1 ? true : false;
			isShowForum = in.readInt() == 1 ? true : false;
			isShowGames = in.readInt() == 1 ? true : false;
			isDebug = in.readInt() == 1 ? true : false;
			forumUrl = in.readString();
			protocolUrl = in.readString();
			isShowAliPay = in.readInt() == 1 ? true : false;
			isShowWXPay = in.readInt() == 1 ? true : false;
			isShowUnionPay = in.readInt() == 1 ? true : false;
			isShowMO9Pay = in.readInt() == 1 ? true : false;
			isShowLkcardPay = in.readInt() == 1 ? true : false;
			isShowChargeCardPay = in.readInt() == 1 ? true : false;
		}

		public boolean isShowAliPay() {
			return isShowAliPay;
		}

		public void setShowAliPay(boolean isShowAliPay) {
			this.isShowAliPay = isShowAliPay;
		}

		public boolean isShowWXPay() {
			return isShowWXPay;
		}

		public void setShowWXPay(boolean isShowWXPay) {
			this.isShowWXPay = isShowWXPay;
		}

		public boolean isShowUnionPay() {
			return isShowUnionPay;
		}

		public void setShowUnionPay(boolean isShowUnionPay) {
			this.isShowUnionPay = isShowUnionPay;
		}

		public boolean isShowMO9Pay() {
			return isShowMO9Pay;
		}

		public void setShowMO9Pay(boolean isShowMO9Pay) {
			this.isShowMO9Pay = isShowMO9Pay;
		}

		public boolean isShowLkcardPay() {
			return isShowLkcardPay;
		}

		public void setShowLkcardPay(boolean isShowLkcardPay) {
			this.isShowLkcardPay = isShowLkcardPay;
		}

		public boolean isShowChargeCardPay() {
			return isShowChargeCardPay;
		}

		public void setShowChargeCardPay(boolean isShowChargeCardPay) {
			this.isShowChargeCardPay = isShowChargeCardPay;
		}

		public boolean isShowFloat() {
			return isShowFloat;
		}

		public void setShowFloat(boolean isShowFloat) {
			this.isShowFloat = isShowFloat;
		}

		public boolean isShowForum() {
			return isShowForum;
		}

		public void setShowForum(boolean isShowForum) {
			this.isShowForum = isShowForum;
		}

		public boolean isShowGames() {
			return isShowGames;
		}

		public void setShowGames(boolean isShowGames) {
			this.isShowGames = isShowGames;
		}

		public boolean isDebug() {
			return isDebug;
		}

		public void setDebug(boolean isDebug) {
			this.isDebug = isDebug;
		}

		public String getForumUrl() {
			return forumUrl;
		}

		public void setForumUrl(String forumUrl) {
			this.forumUrl = forumUrl;
		}

		public void setProtocolUrl(String protocolUrl) {
			this.protocolUrl = protocolUrl;
		}

		public String getProtocolUrl() {
			return this.protocolUrl;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(isShowFloat == true ? 1 : 0);
			dest.writeInt(isShowForum == true ? 1 : 0);
			dest.writeInt(isShowGames == true ? 1 : 0);
			dest.writeInt(isDebug == true ? 1 : 0);
			dest.writeString(forumUrl);
			dest.writeString(protocolUrl);
			dest.writeInt(isShowAliPay == true ? 1 : 0);
			dest.writeInt(isShowWXPay == true ? 1 : 0);
			dest.writeInt(isShowUnionPay == true ? 1 : 0);
			dest.writeInt(isShowMO9Pay == true ? 1 : 0);
			dest.writeInt(isShowLkcardPay == true ? 1 : 0);
			dest.writeInt(isShowChargeCardPay == true ? 1 : 0);
		}

		public static final Parcelable.Creator<Config> CREATOR = new Creator<Config>() {
			@Override
			public Config[] newArray(int size) {
				return new Config[size];
			}

			@Override
			public Config createFromParcel(Parcel source) {
				return new Config(source);
			}
		};

		/**
		 * Lists only the first four flags and the forum URL; the payment flags and the protocol
		 * URL are not included.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("isShowFloat=").append(isShowFloat);
			sb.append(", isShowForum=").append(isShowForum);
			sb.append(", isShowGames=").append(isShowGames);
			sb.append(", isDebug=").append(isDebug);
			sb.append(", forumUrl=").append(forumUrl);
			sb.append("}");
			return sb.toString();
		}
	}

	/**
	 * Stays null until initConfig gets past opening the asset, so getConfig returns null before
	 * that or when the asset cannot be opened.
	 */
	private static Config mConfig = null;
	/** property.cfg 中的 account.url、pay.url、rsa.public.key，有则替换默认地址和公钥 */
	private static String accountUrl, payUrl;
	public static String rsaPublicKey;
	
	public static final Config getConfig(){
		return mConfig;
	}
	
	/**
	 * 获取默认账号地址
	 */
	public static final String getBaseAccountUrl(){
		// A present account.url is returned as is, even an empty one: "account.url=" yields "".
		// Only a missing key falls through to the isDebug choice, which needs mConfig from
		// initConfig.
		if (accountUrl != null) return accountUrl;
		return mConfig.isDebug?"http://192.168.50.221:8002/":"https://account-api.example/";
	}
	
	/**
	 * 获取默认支付地址
	 */
	public static String getBasePayUrl() {
		// Same rule as the account URL, keyed by pay.url.
		if (payUrl != null) return payUrl;
		return mConfig.isDebug ? "http://192.168.50.215:8011/":"https://payment.example/";
     }
	
	public static void initConfig(Context context){
		try {
			// Any IOException from here on is caught below; if opening fails, mConfig and the
			// overrides keep their earlier values and getServerConfig is not called.
			InputStream in = context.getApplicationContext().getAssets().open("property.cfg");
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			accountUrl = properties.getProperty("account.url");
			payUrl = properties.getProperty("pay.url");
			rsaPublicKey = properties.getProperty("rsa.public.key");
			mConfig = new Config();
			// Boolean.valueOf gives true only for "true" in any letter case. "1", "yes" or a
			// missing key all give false, so a flag absent from property.cfg turns off rather than
			// keeping the field default. isDebug is set only here; the later refresh leaves it
			// alone.
			mConfig.setShowFloat(Boolean.valueOf(properties.getProperty("floating.bar.enable")));
			mConfig.setShowForum(Boolean.valueOf(properties.getProperty("floating.bar.forum.enable")));
			mConfig.setShowGames(Boolean.valueOf(properties.getProperty("floating.bar.games.enable")));
			mConfig.setDebug(Boolean.valueOf(properties.getProperty("mode.debug")));
			mConfig.setForumUrl(properties.getProperty("center.forum.url"));
			mConfig.setShowAliPay(Boolean.valueOf(properties.getProperty("alipay")));
			mConfig.setShowWXPay(Boolean.valueOf(properties.getProperty("wxpay")));
			mConfig.setShowUnionPay(Boolean.valueOf(properties.getProperty("unionpay")));
			mConfig.setShowMO9Pay(Boolean.valueOf(properties.getProperty("mo9pay")));
			mConfig.setShowLkcardPay(Boolean.valueOf(properties.getProperty("lkcard")));
			mConfig.setShowChargeCardPay(Boolean.valueOf(properties.getProperty("charge.card")));
			// Called after mConfig exists, because the background task writes into it.
			getServerConfig(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static and replaced on each getServerConfig call; the pool task reads this field when it
	 * runs, not when it was scheduled.
	 */
	private static Properties properties;
	private static void getServerConfig(final Context context){
		 properties=new Properties();
		final String configPath = new File(context.getApplicationContext().getFilesDir(), SERVER_CONFIG_PATH).getAbsolutePath();
		try{
			File configFile=new File(configPath);
			// The asset is copied only when no local file exists, so later launches start from the
			// last saved file, server values included.
			if (!configFile.exists()) {
				configFile.createNewFile();
				//copy assets中的配置文件到这里
				copyAssetsConfigFile(context, "property.cfg", configPath);
			}
			// The rest runs on a pool thread and getServerConfig returns at once. The Config flags
			// may therefore change after initConfig returns, and code that reads them early sees
			// the asset values.
			ThreadPoolManager.EXECUTOR.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Uses the singleton's app id, so setAppId must come before initConfig for
						// the request to carry it.
						String result=LKAccountManager.getInstance().getServerConfig(context, AppEnvironment.getInstance().getAppId());
						Logger.i("Get server config result: "+result);
						JSONObject jObject=new JSONObject(result);
						// A non-numeric "result" throws, skips to the catch and leaves mConfig
						// with the asset values, while the finally block still builds the floating
						// bar.
						int resultState=Integer.parseInt(jObject.getString("result"));
						if (resultState==1) {
							//重写配置文件
							InputStream is = new FileInputStream(configPath);
							properties.load(is);
							is.close();
							JSONArray configsArray= jObject.getJSONArray("info");
							for (int i = 0; i < configsArray.length(); i++) {
								JSONObject jsonObject=configsArray.getJSONObject(i);
								String keyStr=jsonObject.optString("name");
								if ("center.forum.url".equals(keyStr)) {
									properties.setProperty("center.forum.url", jsonObject.optString("value"));
									Logger.i("set center.forum.url :"+jsonObject.optString("value"));
								}else if ("floating.bar.enable".equals(keyStr)) {
									properties.setProperty("floating.bar.enable", jsonObject.optString("value"));
								}else if ("floating.bar.forum.enable".equals(keyStr)) {
									properties.setProperty("floating.bar.forum.enable", jsonObject.optString("value"));
								}else if ("taldatec.service.protocol.url".equals(keyStr)) {
									properties.setProperty("taldatec.service.protocol.url", jsonObject.optString("value"));
								}else if ("floating.bar.games.enable".equals(keyStr)) {
									properties.setProperty("floating.bar.games.enable", jsonObject.optString("value"));
								}else if ("alipay".equals(keyStr)) {
									properties.setProperty("alipay", jsonObject.optString("value"));
								}else if ("wxpay".equals(keyStr)) {
									properties.setProperty("wxpay", jsonObject.optString("value"));
								}else if ("unionpay".equals(keyStr)) {
									properties.setProperty("unionpay", jsonObject.optString("value"));
								}else if ("mo9pay".equals(keyStr)) {
									properties.setProperty("mo9pay", jsonObject.optString("value"));
								}else if ("lkcard".equals(keyStr)) {
									properties.setProperty("lkcard", jsonObject.optString("value"));
								}else if ("charge.card".equals(keyStr)) {
									properties.setProperty("charge.card", jsonObject.optString("value"));
								}
							}
							Logger.i("properties.getPropert: "+properties.getProperty("floating.bar.games.enable"));
							// Saved back so that the next launch, including the failure branch
							// below, starts from these merged values.
							FileOutputStream fos=new FileOutputStream(configPath);
							properties.store(fos, "");
							fos.close();
							
						}else {
							// 判断使用最后下载成功的文件
							File configFile=new File(configPath);
							if (configFile.exists() && configFile.length() != 0) {
								InputStream is = new FileInputStream(configFile);
								properties.load(is);
								is.close();
								Logger.d("Use last download config file !");
							}
						}
						// Reapplied in both branches to the same Config object that getConfig
						// returns; protocolUrl is set only here.
						mConfig.setShowFloat(Boolean.valueOf(properties.getProperty("floating.bar.enable")));
						mConfig.setShowForum(Boolean.valueOf(properties.getProperty("floating.bar.forum.enable")));
						mConfig.setShowGames(Boolean.valueOf(properties.getProperty("floating.bar.games.enable")));
						mConfig.setForumUrl(properties.getProperty("center.forum.url"));
						Logger.i("center.forum.url :"+properties.getProperty("center.forum.url"));
						mConfig.setProtocolUrl(properties.getProperty("taldatec.service.protocol.url"));
						mConfig.setShowAliPay(Boolean.valueOf(properties.getProperty("alipay")));
						mConfig.setShowWXPay(Boolean.valueOf(properties.getProperty("wxpay")));
						mConfig.setShowUnionPay(Boolean.valueOf(properties.getProperty("unionpay")));
						mConfig.setShowMO9Pay(Boolean.valueOf(properties.getProperty("mo9pay")));
						mConfig.setShowLkcardPay(Boolean.valueOf(properties.getProperty("lkcard")));
						mConfig.setShowChargeCardPay(Boolean.valueOf(properties.getProperty("charge.card")));
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Runs whether the request succeeded, failed or threw; on success it runs
						// after the flags above, so the bar is built with the refreshed values.
						LKPlatform.newLKFloatingBar=NewLKFloatingBar.create(context, 3);
					}
				}
			});
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Streams the asset into newFilePath and overwrites the empty file that createNewFile just
	 * made. Errors are printed and can leave the file partial or empty, which is the case the
	 * length check in the refresh task tests for.
	 */
	private static void copyAssetsConfigFile(Context context,String assetsFileName,String newFilePath){
		 	//读取assets文件夹中的配置文件
            InputStream inStream;
            FileOutputStream fileOut = null;
			try {
				inStream = context.getApplicationContext().getAssets().open(assetsFileName);
	            //创建一个新的文件以复制配置文件的内容
	            fileOut = new FileOutputStream(newFilePath);
	            //读数据
	            byte[] buffer = new byte[1444];
	            int byteread = 0;
	            int bytesum = 0;
	            // read returns -1 at the end, and each write uses the real count, so the last
	            // short chunk is not padded. A 3000-byte asset is written as 1444, 1444 and 112
	            // bytes, and bytesum prints 1444, 2888 and 3000.
	            while ((byteread = inStream.read(buffer)) != -1) {
	                bytesum += byteread; //字节数 文件大小
	                System.out.println(bytesum);
	                fileOut.write(buffer, 0, byteread);
	            }
	            //关闭输入流
	            inStream.close();
			} catch (Exception e) {
				System.out.println("复制单个文件操作出错");
	            e.printStackTrace();
			}finally{
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}
	
}
