/*
 * Base activity that makes every screen full-screen and untitled, owns a shared loading dialog and
 * toast, and reports page start and end plus session time to analytics under the subclass's simple
 * name. It also keeps a process-wide blurred background bitmap in the static mBgBitmap.
 * setBgBitmap fills that cache once, from a saved file or a bundled default. CategoryFragment can
 * overwrite the same static field, and setSceneBitmap prefers the fragment's scene bitmap over it.
 */
package com.vc.wallpaper.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.jni.imageblur.FastBlur;
import com.vc.wallpaper.R;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.customview.LoadingProgressDialog;
import com.vc.wallpaper.ui.helper.FileHelper;

import java.util.Locale;

/**
 * Activity基类
 *
 */
public class BaseActivity extends FragmentActivity {
	
    /**
     * Replaced in onCreate by the runtime subclass name, so each screen reports its own page name
     * in onResume and onPause.
     */
    private String mClassName = "BaseActivity";

	/**
	 * 当前imageview的背景
	 */
	public static Bitmap mBgBitmap = null;

	/**
	 * 背景图片的路径
	 */
	public static final String mBitmapPath = FileHelper.SAVE_FILE_PATH_DIRECTORY + "/bg";
	
	public LoadingProgressDialog mProgressDialog;
	
	public Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and of subclass layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mClassName = getClass().getSimpleName();
		initProgressDialog();
		initFont();
		super.onCreate(savedInstanceState);
	}
	
	private void initFont(){
    	Locale aLocale = getResources().getConfiguration().locale;
    	// Any locale other than simplified Chinese sets mIsZH to true and makes the title typeface
    	// the application's shared typeface.
    	if(!aLocale.equals(Locale.SIMPLIFIED_CHINESE)){
            //不是中文字体
            WallpaperApplication.mIsZH = true;
            WallpaperApplication.mTitleTypeface = WallpaperApplication.typeface;
        }
    }
	
	public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }


	public void initProgressDialog(){
		// Both objects are created only once per activity instance, so repeated calls are
		// harmless.
		if(mToast == null){
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if(mProgressDialog == null){
			mProgressDialog = new LoadingProgressDialog(this,R.style.progressDialog);
			mProgressDialog.setCancelable(false);
		}
	}

    public void dismissProgressDialog(){
		try{
			// The isShowing guard avoids a second dismiss; any exception or error from the dialog
			// is printed rather than propagated to the caller.
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable ty){
			ty.printStackTrace();
		}
    }

    public void showProgressDialog(){
		try{
			if(mProgressDialog != null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable ty){
			ty.printStackTrace();
		}
    }

	public void setSceneBitmap(int id) {
		// The scene bitmap cut from a tapped category wins; the cached blurred background is used
		// only when it is absent, and otherwise the view is left unchanged.
		if (CategoryFragment.mSceneBitmap != null) {
			findViewById(id).setBackgroundDrawable(
					new BitmapDrawable(CategoryFragment.mSceneBitmap));
		} else {
			if (mBgBitmap != null) {
				findViewById(id)
						.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
			}
		}
	}

	public void setBgBitmap(View parentView) {
		try {
			// The blur is computed only while the static cache is empty, so later activities reuse
			// it until something replaces it.
			if (mBgBitmap == null) {
				Bitmap bitmap = FileHelper.readBitmap(mBitmapPath);
				int newW = 50;
				int newH = 50;
				//文件不存在时，使用默认的图片作背景。
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_bg);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Takes a 50x50 patch centred in the image: for 1080x1920, startW = 540-25 =
					// 515 and startY = 960-25 = 935.
					int startW = width / 2 - newW / 2;
					int startY = height / 2 - newH / 2;
					Bitmap cropped = Bitmap.createBitmap(bitmap, startW, startY, newW,
							newH);
					mBgBitmap = FastBlur.doBlurJniBitMap(cropped,
							100, true);
					bitmap.recycle();
				} else {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int startW = width / 2 - newW / 2;
					int startY = height / 2 - newH / 2;
					Bitmap cropped = Bitmap.createBitmap(bitmap, startW, startY, newW,
							newH);
					mBgBitmap = FastBlur.doBlurJniBitMap(cropped,
							100, true);
					bitmap.recycle();
				}
			}
			// Any failure, including an image smaller than the patch, falls into the empty catch
			// and leaves the background unset.
			parentView.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
		} catch (Exception e) {

		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mClassName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mClassName);//统计结束
        MobclickAgent.onPause(this);
    }

}
