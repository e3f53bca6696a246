/*
 * Captures the top window as a JPEG and reports the result to listeners. When the window's view
 * tree holds a SurfaceView, a root shell runs screencap, the image is re-encoded and written
 * straight to disk, and on any failure the code falls back to the drawing path. The drawing path
 * posts a ScreenshotRunnable to the main thread, which renders the view (or a WebView picture) and
 * lays GL snapshots beneath it. That bitmap then goes to ScreenShotSaver on a background
 * HandlerThread. The saver writes a timestamped file under dirPath() and reports its path, or
 * null, to mListener.
 */
package com.sysabex.sdk.utility.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.sysabex.sdk.Sysabex;
import com.sysabex.sdk.utility.GLRenderWrapper;
import com.sysabex.sdk.utility.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DefaultScreenshotProvider extends ScreenshotProvider {

	private final String LOG_TAG = "UT :: DefaultScreenshotProvider";
	
	/**
	 * Created lazily by initScreenShotSaver and kept for later captures; nothing here quits the
	 * thread.
	 */
	private HandlerThread mScreenShotSaverThread = null;
    private ScreenShotSaver mScreenShotSaver = null;

	public DefaultScreenshotProvider () {
		mScreenShotSaverThread = null;
		mScreenShotSaver = null;
	}

	private final ViewHelper mViewFetcher = new ViewHelper();
	/**
	 * Bound to the main looper, so ScreenshotRunnable reads view drawing caches on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Written on the saver thread by saveFile: the absolute path on success, null after an
	 * exception, and passed to mListener in either case.
	 */
	private String mSavedFileName = null;

	/**
	 * True here and not changed in the shown code; if it were false, the runnable would only
	 * notify the bitmap listener.
	 */
	private boolean mNeedToSaveBitmap = true;

	private IBitmapCreatedListener mBitmapCreatedListener;

	/**
	 * Set BitmapCreatedListener.
	 *
	 * @param listener
	 */

	public void setIBitmapCreatedListener(IBitmapCreatedListener listener) {
		mBitmapCreatedListener = listener;
	}

	/**
	 * Raise event BitmapCreatedListener with bitmap.
	 *
	 * @param bitmap
	 */

	private void raiseBitmapCreatedListener(Bitmap bitmap) {
		if (mBitmapCreatedListener != null) {
			mBitmapCreatedListener.onBitmap(bitmap);
		}
	}

	/**
	 * Produces screenshot of the current top window and saves it under provided filename.
	 *
	 * @param filename     - in which file will be stored image
	 * @param quality      - image quality. Will be provided into Bitmap.compress
	 */
	@Override
	public void takeScreenshot(String filename, int quality) {

		// Runs before the view is fetched; drawGlBitmaps later composites whatever snapshots
		// GLRenderWrapper then holds.
		GLRenderWrapper.initSnapshots();

		final View view = getScreenshotView();

		// With no window, the bitmap listener gets null and mListener gets an empty string,
		// whereas a failed save reports null.
		if (view == null) {
			// Return null to bitmap listener
			raiseBitmapCreatedListener(null);
			if (mListener != null)
				mListener.onScreenshotSaved("");
			return;
		}

		// Set up before the branch because the root path can still fall back to the saver.
		initScreenShotSaver();

		// SurfaceView content is not part of a view's drawing cache, so these windows need the
		// screencap route.
		if (hasSurfaceViews(view)) {
			// No timestamp prefix on this path: filename "shot" gives dirPath()+"shot.jpg", with
			// the raw capture in "shottemp.jpg".
			String fileName = dirPath() + filename + ".jpg";
			try {
				String shellCommandFileName = dirPath() + filename + "temp.jpg";
				Process sh = Runtime.getRuntime().exec("su", null, null);
				OutputStream os = sh.getOutputStream();
				// Quote the path so it is passed to the root shell as a single argument
				String quotedFileName = "'" + shellCommandFileName.replace("'", "'\\''") + "'";
				os.write(("/system/bin/screencap -p " + quotedFileName).getBytes("ASCII"));
				os.flush();
				os.close();
				// Waiting for the shell ensures screencap has finished writing before the file is
				// decoded.
				sh.waitFor();

				Bitmap bitmap = BitmapFactory.decodeFile(shellCommandFileName);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// screencap -p writes PNG; here it is re-encoded as JPEG at fixed quality 100, and
				// the quality argument is not used.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				File savedtofile = new File(fileName);
				savedtofile.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(savedtofile);
				outputStream.write(stream.toByteArray());
				outputStream.close();

				// The listener hears the final path before the temporary file is removed.
				if (mListener != null)
					mListener.onScreenshotSaved(fileName);

				File tempFile = new File(shellCommandFileName);
				tempFile.delete();
			} catch (Exception e) {
				// Any failure above, such as no su, an undecodable file or a write error, ends
				// here: a hint toast is shown and the drawing-cache path is used instead.
				e.printStackTrace();
				String hint = "Sysabex requires root permissions to invoke this action.";
				Toast toast = Toast.makeText(view.getContext(), hint, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				ScreenshotRunnable runnable = new ScreenshotRunnable(view, filename, quality);
				mHandler.post(runnable);
			}
		} else {
			ScreenshotRunnable runnable = new ScreenshotRunnable(view, filename, quality);
			mHandler.post(runnable);
		}
	}

	private boolean hasSurfaceViews(View view) {
		ArrayList<SurfaceView> surfaceViews = mViewFetcher
				.getCurrentViews(SurfaceView.class, view, false);
		return surfaceViews != null && surfaceViews.size() > 0;
	}

	private View getScreenshotView() {
		// Take top view
		return mViewFetcher.getRecentDecorView(mViewFetcher.getWindowDecorViews());
	}

	/**
	 * Draws and returns {@link android.graphics.Bitmap} for {@link android.webkit.WebView}
	 * View. WebView can have a lot of content, so it is captured as
	 * {@link android.graphics.Picture} and then the {@link android.graphics.Bitmap}
	 * is built from it.
	 *
	 * @param webView for which {@link android.graphics.Bitmap} should be returned.
	 * @return {@link android.graphics.Bitmap} of provided {@link android.webkit.WebView}
	 */
	private Bitmap getBitmapOfWebView(WebView webView) {
		Picture p = webView.capturePicture();
		// The bitmap is sized to the whole captured picture, not just the visible area; a zero
		// width or height makes createBitmap throw, which the runnable swallows.
		Bitmap bmp = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		p.draw(c);
		return bmp;
	}

	/**
	 * Returns {@link android.graphics.Bitmap} object for provided {@link android.view.View}.
	 *
	 * @param view for which is building {@link android.graphics.Bitmap}
	 * @return built {@link android.graphics.Bitmap}
	 */
	private Bitmap getBitmapOfView(View view) {
		// Destroying first forces a fresh render instead of a stale cache.
		view.destroyDrawingCache();
		view.buildDrawingCache(false);

		Bitmap bitmap = view.getDrawingCache();
		Bitmap.Config config = bitmap.getConfig();
		if (config == null)
			config = Bitmap.Config.ARGB_8888;
		// A copy is needed because the cache bitmap belongs to the view and is released by the
		// next line.
		Bitmap copyBitmap = bitmap.copy(config, false);
		view.destroyDrawingCache();

		return drawGlBitmaps(copyBitmap);
	}

	private Bitmap drawGlBitmaps(Bitmap src) {

		if (src == null)
			return null;

		// Without snapshots the copy is returned unchanged.
		if (!GLRenderWrapper.hasSnapshots())
			return src;

		try {
			Bitmap resutl = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

			// Draw GL snapshots first, then the original bitmap on top of them
			Canvas srcCanvas = new Canvas(resutl);

			// Snapshots are placed by their rect's left and top and drawn before src, so GL
			// content shows only through src's transparent pixels.
			for (Snapshot snapshot : GLRenderWrapper.getSnapshots()) {
				srcCanvas.drawBitmap(snapshot.getBitmap(), snapshot.getRect().left, snapshot.getRect().top, null);
			}

			srcCanvas.drawBitmap(src, 0, 0, null);

			// src is recycled only after a successful composite; if an exception occurs, the
			// original is returned instead.
			src.recycle();

			return resutl;

		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}

		return src;
	}

	public static String dirPath() {
		// Ends with a slash, so callers append bare file names.
		return Sysabex.getAppDir() + "/UT-Screenshots/";
	}

	/**
	 * With epoch seconds 1234, "home" becomes "1234_home.jpg"; null uses the ddMMyy-hhmmss clock
	 * time (12-hour, no AM/PM) as the name.
	 */
	private String getFileName(String fileName) {
		SimpleDateFormat nameFormat = new SimpleDateFormat("ddMMyy-hhmmss");

		if (fileName == null) {
			fileName = nameFormat.format(new Date()).toString() + ".jpg";
		} else {
			fileName += ".jpg";
		}

		return String.format("%d_%s", System.currentTimeMillis() / 1000, fileName);
	}

	private void initScreenShotSaver() {
		// Built once and reused by later calls.
		if (mScreenShotSaverThread == null || mScreenShotSaver == null) {
			mScreenShotSaverThread = new HandlerThread("ScreenShotSaver");
			mScreenShotSaverThread.start();
			mScreenShotSaver = new ScreenShotSaver(mScreenShotSaverThread);
		}
	}

	public Bitmap cutStatusBar(View view, Bitmap fullScreen) {
		Rect visible = new Rect();
		view.getWindowVisibleDisplayFrame(visible);

		// The top of the visible frame is taken as the status bar height; zero means there is
		// nothing to cut.
		int statusBarHeight = visible.top;

		if (statusBarHeight == 0) {
			return fullScreen;
		}

		Bitmap result = Bitmap.createBitmap(fullScreen.getWidth(), fullScreen
				.getHeight() - statusBarHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		// For a 1080x1920 bitmap with visible 0,63,1080,1920: the result is 1080x1857, and rows 63
		// to 1920 are copied into dest 0,0,1080,1857 over a full-bitmap underlay.
		Rect dest = new Rect(0, 0, visible.right, visible.bottom - visible.top);
		c.drawBitmap(fullScreen, 0, 0, null);
		c.drawBitmap(fullScreen, visible, dest, null);

		return result;
	}

	/**
	 * Messages carry quality in arg1, the bitmap in obj and the name under "name"; they are
	 * handled one at a time on the saver thread.
	 */
	private class ScreenShotSaver extends Handler {
		public ScreenShotSaver (HandlerThread thread) {
			super(thread.getLooper());
		}

		public void saveBitmap(Bitmap bitmap, String fileName, int quality) {
			Message message = obtainMessage();
			message.arg1 = quality;
			message.obj = bitmap;
			message.getData().putString("name", fileName);
			this.sendMessage(message);
		}

		@Override
		public void handleMessage(Message msg) {
			String name = msg.getData().getString("name");
			int quality = msg.arg1;
			Bitmap bitmap = (Bitmap)msg.obj;

			if (bitmap != null) {
				saveFile(name, bitmap, quality);
				// This is the same bitmap the bitmap listener received, and it is recycled once
				// written.
				bitmap.recycle();
			}
			else
				Log.d(LOG_TAG, "NULL BITMAP!!");

		}

		private void saveFile(String fileName, Bitmap bitmap, int quality) {

			try {
				fileName = getFileName(fileName);
				String dirPath = dirPath();

				File dir = new File(dirPath);
				// Only the last path segment is created and the result is ignored; a missing
				// parent makes the stream open throw into the catch.
				dir.mkdir();

				File file = new File(dir, fileName);

				mSavedFileName = file.getAbsolutePath();

				FileOutputStream fOut = new FileOutputStream(file);

				boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);

				// A failed compress is only logged; the listener still receives the path.
				if (!compress)
					Log.d(LOG_TAG, "Compress/Write failed");


				fOut.flush();
				fOut.close();

			} catch (Exception e) {

				mSavedFileName = null;

				Log.d(LOG_TAG,
					"Can't save the screenshot! " +
                    "Requires write permission (android.permission.WRITE_EXTERNAL_STORAGE) " +
                    "in AndroidManifest.xml of the application under test.");
				e.printStackTrace();
			} finally{

				// Runs on the saver thread for both success and failure.
				if (mListener != null)
					mListener.onScreenshotSaved(mSavedFileName);

			}
		}
	}

	/**
	 *
	 * Runnable to run saving screenshots via ScreenShotSaver.
	 */
	private class ScreenshotRunnable implements Runnable {

		private View _view;
		private String _name;
		private int _quality;

		public ScreenshotRunnable(View view, String name, int quality) {
			_view = view;
			_name = name;
			_quality = quality;
		}

		@Override
		public void run() {
			// On the main thread; any exception is swallowed, so no listener is called.
			try {
				View v = _view;
				if (v != null) {

					Bitmap bitmap;
					if (_view instanceof WebView) {
						bitmap = getBitmapOfWebView((WebView) _view);
					} else {
						bitmap = getBitmapOfView(_view);
					}

					// A null bitmap notifies neither listener.
					if ( bitmap == null )
						return;

					raiseBitmapCreatedListener(bitmap);

					if ( mNeedToSaveBitmap ) {
						mScreenShotSaver.saveBitmap(bitmap, _name, _quality);
					}
				}
			} catch (Exception e) {
				/* do nothing */
			}
		}
	}


	@Override
	public void setFolderPath(String path) {

	}

    /**
     * Called on the main thread with the captured bitmap, or on the caller's thread with null when
     * no window exists.
     */
    public interface IBitmapCreatedListener {
        void onBitmap(Bitmap bitmap);

    }


	/**
	 * A GL-rendered bitmap plus the rect whose left and top place it in the composite; destroy
	 * recycles the bitmap.
	 */
	public static class Snapshot {
		private Bitmap _bitmap;
		private Rect _rect;


		public Snapshot(Bitmap bitmap, Rect rect) {
			_bitmap = bitmap;
			_rect = rect;
		}

		public Bitmap getBitmap() {
			return _bitmap;
		}

		public Rect getRect() {
			return _rect;
		}

		public void destroy() {
			if (_bitmap != null)
				_bitmap.recycle();
		}
	}

}
