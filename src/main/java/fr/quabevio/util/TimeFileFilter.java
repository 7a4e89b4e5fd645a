/*
 * Accepts files last modified at least five days ago or of zero length; these are the files
 * CacheCleaner deletes.
 */
package fr.quabevio.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;

/**
 * Detect too old or empty file
 */
public class TimeFileFilter  implements FileFilter{


	public boolean accept(File file) {
		
		Calendar calendar = Calendar.getInstance();
		 calendar.setTime(new Date()) ;
		 calendar.add(Calendar.DAY_OF_YEAR, -5);
		 long ref= calendar.getTimeInMillis();
		 return file.lastModified()<= ref || file.length()<= 0 ;		
	}
   }
