/*
 * A one-shot background thread that tidies the image cache. call sets the shared cache path for
 * the given code and starts the thread. run then deletes the files TimeFileFilter accepts, creates
 * the folder if absent and adds a .nomedia file, each step in its own try block so one failure
 * does not stop the next.
 */
package fr.quabevio.util;

import android.os.Environment;

import java.io.File;

/**
 * Automatically reduce cache size and delete unused image
 */
public class CacheCleaner extends Thread{

	/**
	 * ForumImageGetter copies this path when its class is first initialized.
	 */
	public static String CACHE_DIR = Environment.getExternalStorageDirectory().getPath();
	
	public void call(final String app_code){
		CacheCleaner.CACHE_DIR = Environment.getExternalStorageDirectory() + "/Android/data/fr.quabevio.main/cache/" + app_code + "/image_cache/"; 
		start();
	}
	
	@Override
	public void run() {

		// clean any file older than 5 days or empty
		try {
			File f = new File(CacheCleaner.CACHE_DIR);

			if (f.exists() && f.isDirectory()) {

				File[] files = f.listFiles(new TimeFileFilter());

				for (int i = 0; i < files.length; i++) {

					final File file = files[i];

					file.delete();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//check if directory exist
		try {

			File f = new File(CacheCleaner.CACHE_DIR);

			if (!f.exists()) {

				f.mkdirs();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//create nomedia file
		try {

			File f = new File(CacheCleaner.CACHE_DIR + "/.nomedia");

			if (!f.exists()) {
				boolean result = f.createNewFile();
				if(!result)
					throw new Exception("création nomedia impossible");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
