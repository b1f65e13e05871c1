/*
 * Sets up process-wide state when the app starts: it configures the shared image loader, loads two
 * typefaces from assets into static fields, starts a register-or-validate network request and
 * reads the sound preference. onCreate runs these steps in a fixed order and keeps the instance in
 * a static field for getInstance. The network task is given this object and a tag, and bindData
 * handles a validate response; a failed validation starts a registration with the device UDID and
 * channel. The static typeface and flag fields are shared state for other code to read.
 */
package com.vc.wallpaper.ui.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.constant.Constants;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.ui.helper.DeviceHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperApplication extends Application implements IBindData {
	private static WallpaperApplication mInstance;
	protected static final String TAG = "WallpaperApplication";
	public static Typeface typeface;
	public static Typeface mTitleTypeface;
	public static boolean mSoundConfig = true;
	public static boolean mIsPrompt = true;
	public static boolean mIsZH = false;
	
	@Override
	public void onCreate() {
		// Must be assigned before configSound, which reads preferences through getInstance() and
		// would otherwise dereference null.
		mInstance = this;
		initImageLoader(this);
		initFont(this);
		validateLogin();
		configSound();
		super.onCreate();
	}

	public static WallpaperApplication getInstance() {
		return mInstance;
	}
	
	/** 初始化字体 */
	public static void initFont(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Athelas.ttc"); 
		mTitleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Kangxi.otf");
	}

	/**
	 * Copies the UMENG_CHANNEL manifest meta-data into Constants.CHANNEL when it is present, then
	 * picks a request. With no user id (0 or less) and an empty access token it registers using
	 * the UDID and channel; if either credential exists it validates with an empty parameter map.
	 * The request runs asynchronously and every path returns false, so the return value says
	 * nothing about the outcome.
	 */
	public boolean validateLogin() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if (channel != null) {
				Constants.CHANNEL = channel;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	        
		if (AppContext.getClientContext().getUid() <= 0 && AppContext.getClientContext().getAtoken().isEmpty()) {
			Map<Object, Object> maps = new HashMap<Object, Object>();
			String udid = DeviceHelper.getUdid();
	
			maps.put("du", udid);//设备UDID
			maps.put("i", Constants.CHANNEL);//渠道
	
			NetworkTask task = new NetworkTask();
			// THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind
			// other tasks on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.REGISTER_TAG, maps);
		} else {
			Map<Object, Object> maps = new HashMap<Object, Object>();
		
			NetworkTask task = new NetworkTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.VALIDATE_TAG, maps);
		}
		return false;
	}


	/**
	 * description:初始化ProductImageLoader对象
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		try {
			
		
		// Pool size scales with the core count, e.g. 4 cores give 20 threads. The disc cache is
		// capped at 10485760 bytes (10 MiB) with MD5-named files, and connect and read timeouts
		// are 6 s and 20 s. Any exception during setup is caught and ignored.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
		.threadPriority(Thread.NORM_PRIORITY)
		.threadPoolSize(Runtime.getRuntime().availableProcessors() * 5)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())		
	
		.discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(context,	"/wallpaper/imgfiles/"), 10485760))
		.imageDownloader(new BaseImageDownloader(context,6*1000,20*1000))
		.build();
		 ImageLoader.getInstance().init(config);

		} catch (Exception e) {
		}
	}
	
	public void configSound() {
		mSoundConfig =  getInstance().getSharedPreferences("sound",
				Context.MODE_PRIVATE).getBoolean("sound", true);
	}
	
	 /**
	  * Looks up this package's entry among the running processes. It returns true only when that
	  * entry's importance is IMPORTANCE_BACKGROUND, false for any other importance, and false when
	  * no entry matches.
	  */
	 public static boolean isBackground(Context context) {
       
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager 
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
          
            if (appProcess.processName.equals(context.getPackageName())) {  
               
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {  
                    Log.i("bluesand", String.format("Background App:%s",
                            appProcess.processName));
                    return true;
                } else {
                    Log.i("bluesand", String.format("Foreground App:%s",
                            appProcess.processName));
                    return false;
                }
            }
        }
        return false;
    }
	 

	/**
	 * Ignores null results and handles only VALIDATE_TAG, so other tags, including registration
	 * replies, are dropped. A successful validation just logs the server message; a failed one
	 * falls back to registration with the same UDID and channel parameters validateLogin uses.
	 */
	@Override
	public void bindData(int tag, Object obj) {
		if (obj == null) {
			return;
		}
		
		Response response = (Response) obj;
		switch (tag) {
		case NetworkTask.VALIDATE_TAG:
			if (response.isSuccess()) {
				Log.d(TAG, response.getCodemsg());
			}else {
				Map<Object, Object> maps = new HashMap<Object, Object>();
				String udid = DeviceHelper.getUdid();
		
				maps.put("du", udid);//设备UDID
				maps.put("i", Constants.CHANNEL);//渠道
		
				NetworkTask task = new NetworkTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.REGISTER_TAG, maps);
			}
			break;
		}
		
		
	}
	
}
