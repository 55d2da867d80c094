/*
 * Picks a cache directory (external storage when mounted, otherwise the app's cache directory) and
 * maps URLs to files in it.
 */
package app.chat;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache 
{
	private File cacheDir;

	public FileCache(Context context)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			cacheDir=new File(Environment.getExternalStorageDirectory(), "LazyList"); 
		}
		else
		{
			cacheDir=context.getCacheDir();
		}

		if(!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
	}

	public File fileFor(String url) 
	{
		// Files are named by url.hashCode(), so URLs with equal hash codes share one file, and a
		// null url throws.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
