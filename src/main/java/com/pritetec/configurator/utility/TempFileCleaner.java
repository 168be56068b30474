/*
 * Background thread that, once a day, deletes entries directly under Config.getTempFolderRoot()
 * whose last modification is more than expiryDays old. A failure during one pass is printed and
 * the loop continues, while an interrupt during the sleep ends the thread.
 */
package com.pritetec.configurator.utility;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class TempFileCleaner extends Thread
{
	private final int expiryDays;
	
	public TempFileCleaner(int expiryDays)
	{
		this.expiryDays=expiryDays;
	}
	/**
	 * Adds expiryDays to each child's last-modified time through Calendar: with expiryDays 3, a
	 * folder last changed four days ago is deleted and one changed two days ago is kept.
	 */
	private void deleteSubFolders(File dir)
	{
		Date today= new Date();
		if (dir.isDirectory()) 
	    {
			String[] children = dir.list();
	        for (int i=0; i<children.length; i++) 
	        {
	        	File child=new File(dir, children[i]);
	        	long lastModified = child.lastModified();
	        	Date date=new Date(lastModified);
	        	Calendar c = Calendar.getInstance();
	        	c.setTime(date);
	        	c.add(Calendar.DAY_OF_MONTH, expiryDays);
	        	Date newDate=c.getTime();
	        	if (newDate.before(today))
	        	{
		            SCUtil.deleteDir(child);
	        	}
	        }
	    }
	}
	
	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				try
				{
					File folder = new File(Config.getTempFolderRoot());
					deleteSubFolders(folder);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				long oneDay=1000*60*60*24;
				Thread.sleep(oneDay);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
