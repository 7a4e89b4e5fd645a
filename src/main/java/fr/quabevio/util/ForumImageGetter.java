/*
 * Supplies images for HTML text and caches each one as a PNG under the cache path. getDrawable
 * returns a cached file at once, scaled to at most 250 on its longer side. Otherwise it returns an
 * empty URLDrawable holder and starts an ImageTask, whose background step fetches and stores the
 * image through getDrawableAsync and downloadImage. On the UI thread the task puts the image,
 * scaled to at most 150, into the holder and refreshes the view given to the constructor.
 */
package fr.quabevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ForumImageGetter implements Html.ImageGetter {

	/**
	 * Read once at class initialization, so CacheCleaner.call must have run before then for images
	 * to go to the app's cache folder.
	 */
	static String CACHE_DIR = CacheCleaner.CACHE_DIR;

	Context c;
	View v;
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	public ForumImageGetter(View adapterView) {

		this.v = adapterView;
	}

	@Override
	public Drawable getDrawable(String url) {

		if (url == null)
			return null;
		try {
			// The name is the URL's last segment with ?, ., %, =, / , & and - turned into
			// underscores; for example a/pic.jpg?s=2 becomes pic_jpg_s_2, stored as
			// pic_jpg_s_2.png.
			String name = url.substring(
					url.lastIndexOf("/") + 1).replaceAll("\\?","_")
					.replaceAll("\\.","_").replaceAll("\\%","_").replaceAll("=","_")
					.replaceAll("/","_").replaceAll("&","_").replaceAll("-","_");

			File f = new File(CACHE_DIR + name + ".png");
			Drawable d = null;

			if (f.exists()) {

				// Touching the file on each use resets its age, so TimeFileFilter removes only
				// images left unused for five days.
				f.setLastModified(System.currentTimeMillis());
				try (FileInputStream in = new FileInputStream(f)) {
					d = Drawable.createFromStream(in, f.getName());
				}
				if (d != null) {
					float coef = 1f;

					// Example: a 500 by 300 image gives coef 0.5 and bounds of 250 by 150; an
					// image of 250 or less keeps its size.
					int size = Math.max(d.getIntrinsicHeight(),
							d.getIntrinsicWidth());
					if (size > 250) {
						coef = 250f / size;
					}

					d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * coef),
							(int) (d.getIntrinsicHeight() * coef));
				}
				return d;
			}

		}

		catch (Throwable e) {
			// Any failure while reading the cache falls through to a fresh download.
			e.printStackTrace();

		}

		// not saved, download via AsyncTask and return drawable "holder"
		URLDrawable urlDrawable = new URLDrawable();
		ImageTask t=new ImageTask(urlDrawable);
		try{t.execute(url);}
		catch(Exception e){e.printStackTrace();}
		// The holder is returned at once so the text can lay out; ImageTask fills it later.
		return urlDrawable;

	}

	public Drawable getDrawableAsync(String url) {
		Drawable d;
		try {
			String name = url.substring(
					url.lastIndexOf("/") + 1).replaceAll("\\?","_")
					.replaceAll("\\.","_").replaceAll("\\%","_").replaceAll("=","_")
					.replaceAll("/","_").replaceAll("&","_").replaceAll("-","_");

			final File f = new File(CACHE_DIR + name + ".png");

			// A failed download is ignored here; the else branch below then reads the URL straight
			// into a Drawable without caching it.
			if (!f.exists())
				try {
					downloadImage(url,f);
				} catch (Exception e) {

				}else{
					f.setLastModified(System.currentTimeMillis());
				}
			
			if (f.exists()) {

				try (FileInputStream in = new FileInputStream(f)) {
					d = Drawable.createFromStream(in, f.getName());
				}

			} else {

				try (InputStream is = (InputStream) new URL(url).getContent()) {
					d = Drawable.createFromStream(is, "src name");
				}
			}

			if (d != null) {
				float coef = 1f;

				int size = Math.max(d.getIntrinsicHeight(),
						d.getIntrinsicWidth());
				if (size > 150) {
					coef = 150f / size;
				}

				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * coef),
						(int) (d.getIntrinsicHeight() * coef));

			}
			return d;
		} catch (Throwable e) {
			e.printStackTrace();
			d = null;
		}
		return d;
	}

	private void downloadImage(String url,File f) throws Exception {
		URL myFileUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myFileUrl
				.openConnection();
		conn.setDoInput(true);
		conn.connect();
		BufferedInputStream bis=new BufferedInputStream(conn.getInputStream());

		// The stream is decoded to a Bitmap and re-encoded as PNG, so the cached file is a PNG
		// whatever the source format.
		Bitmap bm = BitmapFactory.decodeStream(bis);
		// Bytes that are no image leave no file in the cache.
		if (bm == null) {
			conn.disconnect();
			return;
		}
		f.getParentFile().mkdirs();
		f.createNewFile();

		// save the image

		FileOutputStream out = new FileOutputStream(f);
		boolean result = bm.compress(Bitmap.CompressFormat.PNG, 90, out);
		
		if(!result){
			FileOutputStream outputStream = new FileOutputStream(f);

		    byte[] b = new byte[IO_BUFFER_SIZE];
		    int read;
		    while ((read = bis.read(b)) != -1) {
		        outputStream.write(b, 0, read);
		    }
		    
		    outputStream.flush();
		    outputStream.close();
		    
		}

		out.flush();
		out.close();
		conn.disconnect();
	}

	class ImageTask extends AsyncTask<String, Void, Drawable> {
		public ImageTask(URLDrawable d) {
			urlDrawable = d;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Drawable doInBackground(String... params) {

			return getDrawableAsync(params[0]);

		}

		@Override
		protected void onPostExecute(Drawable result) {
			 urlDrawable.drawable = result;

			if (urlDrawable.drawable != null) {

				float coef = 1f;

				int size = Math.max(urlDrawable.drawable.getIntrinsicHeight(),
						urlDrawable.drawable.getIntrinsicWidth());
				if (size > 150) {
					coef = 150f / size;
				}

				urlDrawable.drawable.setBounds(0, 0,
						(int) (urlDrawable.drawable.getIntrinsicWidth() * coef),
						(int) (urlDrawable.drawable.getIntrinsicHeight() * coef));
				// The text's span measures the holder, so it takes the image's bounds.
				urlDrawable.setBounds(urlDrawable.drawable.getBounds());

				// An ImageView shows the image directly. A TextView gets its own text set again
				// and its visibility toggled so it lays out again around the new bounds. Any other
				// view is only invalidated.
				if(v instanceof ImageView){
					((ImageView)v).setImageDrawable(urlDrawable.drawable);
				}
				else
				if(v instanceof TextView){
					
					TextView t=(TextView)v;
					CharSequence s=t.getText();
					t.setText(s);
					t.invalidate();
					t.setVisibility(View.GONE);
					t.bringToFront();
					t.setVisibility(View.VISIBLE);
					
					
				}else{
					
					v.invalidate();
				}

			}
		}

		URLDrawable urlDrawable;

	}

}
