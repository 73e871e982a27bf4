/*
 * Filesystem helpers: mkdir creates a directory and any missing parents by recursing on the part
 * of the path before the last separator. mkFileDir creates the parent directory of a file path
 * through mkdir. getRawFile reads a raw Android resource into a byte array.
 */
package com.solletor.cloud.xianyuan;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static boolean mkdir(String path)
	{
		boolean success = false;
		do
		{
			if (path == null || path.length() < 1)
				break;			
			File dir = new File(path);
			if (dir.exists())
			{
				success = true;
				break;
			}
			
			// Example: for "/a/b/c" where only /a exists, the recursion on "/a/b" creates b and
			// then c is created. A path with no separator is created directly.
			int index = path.lastIndexOf(File.separatorChar);
			if (index == -1)
			{
				success = dir.mkdir() && dir.isDirectory();
				break;
			}
			String parentDir = path.substring(0, path.lastIndexOf(File.separator));
			if (!mkdir(parentDir))
			{
				break;
			}			
			
			success = dir.mkdir() && dir.isDirectory();
		}while(false);
		return success;
	}
	
	public static boolean mkFileDir(String path)
	{
		boolean success = false;
		do
		{
			if (path == null || path.length() < 1)
				break;			
			// A path with no separator, such as "file.txt", returns false and nothing is created.
			int index = path.lastIndexOf(File.separator);
			if (index == -1)
				break;			
			String parentPath = path.substring(0, index);
			success = mkdir(parentPath);
		}while(false);
		return success;
	}
	
	public static byte[] getRawFile(Context context, int resource_id)
	{
		byte result[] = null;
		try {
			InputStream in = context.getResources().openRawResource(resource_id); 
	        do
	        {
	            if(in != null)
	            {
	                // The buffer is sized by available() and filled with one read call. End of
	                // stream, an I/O error or running out of memory gives null.
	                result = new byte[in.available()];
	                do
	                {
	                	if (in.read(result, 0, result.length) == -1)
	                	{
	                		result = null;
	                		break;
	                	}
	                	in.close();
	                	in = null;
	                }while(false);
	            }
	        } while (false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
