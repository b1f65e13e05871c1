/*
 * Runs one server request off the UI thread, chosen by an integer tag, and hands the result back
 * to a callback. doInBackground reads the arguments in order: element 0 is an IBindData callback,
 * which may be null; element 1 is the Integer tag; element 2 is the request's HashMap for every
 * tag except FETCH_CATEGORIES. Unless the tag is FETCH_CATEGORIES, it first checks connectivity
 * and returns a network-unavailable error Response without calling the server. onPostExecute then
 * passes the tag and the result to the stored callback.
 */
package com.vc.wallpaper.api.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.vc.wallpaper.R;
import com.vc.wallpaper.api.CustomerImageRule;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.ResponseErrorCode;
import com.vc.wallpaper.api.builder.CommonBuilder;
import com.vc.wallpaper.api.business.UserRequestApi;
import com.vc.wallpaper.api.business.VerRequestApi;
import com.vc.wallpaper.api.business.WallpaperRequestApi;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.helper.FileHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NetworkTask extends AsyncTask<Object, Integer, Object> {
	/**
	 * Each tag picks one branch of the switch in doInBackground and is echoed back through
	 * bindData, so one callback can tell replies apart.
	 */
	public static final int REGISTER_TAG = 1;
	public static final int LOGIN_TAG = 2;
	public static final int VALIDATE_TAG = 3;
	public static final int BIND_ACCOUNT = 4;
	public static final int FETCH_CATEGORIES = 5;
	public static final int FETCH_PICTURES = 6;
	public static final int FAVOR_PICTURE = 7;
	public static final int UNFAVOR_PICTURE = 8;
	public static final int VIEW_PICTURE = 9;
	public static final int DOWNLOAD_PICTURE = 10;
	public static final int FETCH_RECENT_PICTURES = 11;
	public static final int FETCH_TOP_PICTURES = 12;
	public static final int FETCH_FAVOR_PICTURES = 13;
	public static final int CHECK_UPDATE_TAG = 14;
	public static final int FETCH_AD = 15;
	public static final int CHECK_UNIQUE = 16;

	/**
	 * Assigned only when the first argument is non-null; otherwise it stays null and onPostExecute
	 * skips the callback.
	 */
	private IBindData mBindData;
	private int mTag;

	@Override
	protected Object doInBackground(Object... params) {
		Response response = null;
		if (params[0] != null) {
			mBindData = (IBindData) params[0];
		}
		// A null or missing second argument fails here: unboxing null throws NullPointerException,
		// and a shorter array throws ArrayIndexOutOfBoundsException.
		mTag = (Integer) params[1];

		boolean isAvailable = isNetworkAvailable();
		// FETCH_CATEGORIES is exempt, so the category request is still attempted when no active
		// network is reported.
		if (!isAvailable && mTag != FETCH_CATEGORIES) {
			// The enum's code is a string, so it is parsed to an int; a non-numeric code would
			// throw NumberFormatException.
			response = CommonBuilder.buildResultError(Integer
					.parseInt(ResponseErrorCode.COMMON_NETWORK_UNAVAILABLE
							.code()));
			response.setMsg(WallpaperApplication.getInstance().getString(
					R.string.network_unavailable));
			return response;
		}

		switch (mTag) {
		case REGISTER_TAG:
			// The cast needs a HashMap, so passing any other Map implementation throws
			// ClassCastException.
			Map<Object, Object> param = (HashMap<Object, Object>) params[2];
			response = UserRequestApi.Register("/account/create",
					param);
			break;
		case LOGIN_TAG:
			param = (HashMap<Object, Object>) params[2];
			response = UserRequestApi.userCreateOrLogin(
					"/sessions/create", param, false);
			break;
		case VALIDATE_TAG:
			param = (HashMap<Object, Object>) params[2];
			response = UserRequestApi.userCreateOrLogin(
					"/sessions/validates", param, true);
			break;
		case BIND_ACCOUNT:
			param = (HashMap<Object, Object>) params[2];
			response = UserRequestApi.bind("/account/bind_safety_acc", param);
			break;
		case FETCH_CATEGORIES:
			// Builds its own empty map and ignores any third argument, so callers may pass just
			// the callback and the tag.
			param = new HashMap<Object, Object>();
			response = WallpaperRequestApi.fetchCategories("/wallpaper/fetch_categories", param);
			break;
		case FETCH_PICTURES:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.fetchPictures("/wallpaper/fetch_pictures", param);
			break;
		case FAVOR_PICTURE:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.favorPicture("/wallpaper/favor", param);
			break;
		case UNFAVOR_PICTURE:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.unfavorPicture("/wallpaper/unfavor", param);
			break;
		case VIEW_PICTURE:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.viewPicture("/wallpaper/viewed", param);
			break;
		case DOWNLOAD_PICTURE:
			param = (HashMap<Object, Object>) params[2];
			// The file id serves both to build the image URL and as the local file name below.
			String fileId = (String)param.get("fid");
			String type = (String)param.get("type");
			try {
				InputStream in = FileHelper.getImageStream(CustomerImageRule.WALLID2URL("wallpaper_res"
						,fileId,type));
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				// Saves to SAVE_FILE_PATH_DIRECTORY plus "/" plus the file id at quality 100, and
				// the server is notified only after the write returns.
				FileHelper.writeBitmap(bmp, FileHelper.SAVE_FILE_PATH_DIRECTORY
						+ "/" + fileId, 100);
				response = WallpaperRequestApi.downloadPicture("/wallpaper/downloaded", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case FETCH_RECENT_PICTURES:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.fetchRecentPictures("/wallpaper/fetch_recent_pictures", param);
			break;
		case FETCH_TOP_PICTURES:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.fetchTopPictures("/wallpaper/fetch_pictures_order_score", param);
			break;
		case FETCH_FAVOR_PICTURES:
			param = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.fetchFavorPictures("/wallpaper/fetch_favor_pictures", param);
			break;
		case CHECK_UPDATE_TAG:
			HashMap<Object, Object> paramMap = (HashMap<Object, Object>) params[2];
			response = VerRequestApi.getVersion("/handset/release/android",
					paramMap);
			break;
		case FETCH_AD:
			HashMap<Object, Object> paramMapAd = (HashMap<Object, Object>) params[2];
			response = WallpaperRequestApi.fetchAd("/ad/fetch",
					paramMapAd);
			break;
		case CHECK_UNIQUE:
			param = (HashMap<Object, Object>) params[2];
			response = UserRequestApi.checkUnique("/account/check_unique", param);
			break;
		// An unknown tag also returns null.
		default:
			break;
		}

		return response;
	}
	@Override
	protected void onPostExecute(Object result) {
		if (mBindData != null) {
			// AsyncTask runs onPostExecute on the UI thread, so bindData may update views
			// directly.
			mBindData.bindData(mTag, result);
		}
		super.onPostExecute(result);
	}

	/**
	 * 检查网络是否已连接
	 */
	public static boolean isNetworkAvailable() {
		boolean result = false;

		ConnectivityManager manager = (ConnectivityManager) WallpaperApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, so the method reports false; otherwise it reports
		// the network's isAvailable flag.
		NetworkInfo netWorkinfo = manager.getActiveNetworkInfo();
		if (netWorkinfo != null) {
			result = netWorkinfo.isAvailable();
		}

		return result;
	}

	/**
	 * 开始访问网络，使用线程池并行执行访问
	 */
	@SuppressLint("NewApi")
	public void doorExecute(Object... params) {
		// Starts a new NetworkTask rather than this one, because an AsyncTask runs only once, so
		// the same instance can call this repeatedly. From Honeycomb on, execute runs tasks one at
		// a time, so the thread pool executor is named to let requests run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new NetworkTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			new NetworkTask().execute(params);
		}
	}
}
