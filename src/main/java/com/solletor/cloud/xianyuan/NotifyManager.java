/*
 * Keeps a process-wide cache of Notify entries keyed by id, saves it to the private file n.d, and
 * sets one AlarmManager alarm for the earliest due entry. Add stores an entry and calls
 * SendNotify, which saves the cache and sets the alarm. onReceive runs Process, which finds the
 * entry whose alarm time is near now, posts a notification and plays its sound when the game is
 * not running, and counts down its repeats; SendNotify then schedules the next alarm. Load and
 * SendNotify need a context first, set through setContext, onReceive or Process.
 */
package com.solletor.cloud.xianyuan;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import com.solletor.cloud.Engine;
import com.solletor.cloud.xianyuan.uc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NotifyManager {
	private static NotifyManager instance = new NotifyManager();
	
	public static NotifyManager GetInstance()
	{
		return instance;
	}
	
	/**
	 * Keyed by Notify id, so each id holds at most one entry.
	 */
	private SparseArray<Notify> cacheArray = new SparseArray<Notify>();
	private static String FILENAME = "n.d";
	
	/**
	 * Clears the cache and refills it from the file, reading until no bytes remain. A missing file
	 * or a read error keeps the entries read so far. The method returns true in every case.
	 */
	public Boolean Load(Context context)
	{
		if (context != null)
		{
			cacheArray.clear();
			try{
				FileInputStream fileInputStream = context.openFileInput(FILENAME);
				if (fileInputStream != null)
				{
					while (fileInputStream.available() > 0)
					{
						Notify no = new Notify();
						if (no.Deserialize(fileInputStream))
						{
							// not Add: its SendNotify would save over the file being read
							cacheArray.put(no.getId(), no);
						}
					}
				}
				fileInputStream.close();
				return true;
			}catch (Exception e) {
				return true;
			}
			
		}
		return true;
	}
	
	public Boolean Save(Context context)
	{
		if (context != null)
		{
			try {
				// MODE_PRIVATE overwrites the file, so the whole file is rewritten from the
				// current cache. It returns false for a null context or a write error.
				FileOutputStream fileOutputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				for (int i = 0; i < cacheArray.size(); ++i)
				{
					Notify no = cacheArray.valueAt(i);
					no.Serialize(fileOutputStream);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		
		}
		return false;
	}
	
	/**
	 * Stored by setContext, onReceive or Process and used by SendNotify, Save and Load. It is null
	 * until one of them runs.
	 */
	private Context context = null;
	/**
	 * Static entry points that delegate to the singleton. times is the delay in seconds.
	 */
	public static boolean add(int id, int times, String title, String Message, String SoundPath, int interval, int repeat  )
	{
		return GetInstance().Add(id, times, title, Message, SoundPath, interval, repeat);
	}
	
	public static boolean clear()
	{
		return GetInstance().Clear();
	}
	public static boolean remove(int id)
	{
		return GetInstance().Remove(id);
	}
	
	/**
	 * Converts seconds to milliseconds: times 60 and interval 30 give a start one minute from now
	 * and an interval of 30000 ms.
	 */
	public Boolean Add(int id, long times, String title, String Message, String SoundPath, int interval, int repeat  )
	{
		Notify no = new Notify();
		no.setId(id);
		no.setDesc(Message);
		no.setInterval(interval*1000);
		no.setRepeatTimes(repeat);
		no.setSoundPathString(SoundPath);
		no.setStartTimes(System.currentTimeMillis() + (times*1000));
		no.setTitle(title);
		return Add(no);
	}

	public Boolean Clear()
	{
		// Clears only the in-memory cache. The file keeps its entries until the next Save.
		cacheArray.clear();
		return true;
	}
	
	/**
	 * An entry with the same id is replaced. Each add saves the cache and sets the alarm for the
	 * earliest entry.
	 */
	public Boolean Add(Notify o)
	{
		if (o != null)
		{
			if (cacheArray.get(o.getId()) != null)
			{
				cacheArray.remove(o.getId());
			}
			cacheArray.put(o.getId(), o);
			
			SendNotify();
			return true;
		}
		return false;
	}
	
	public void onReceive(Context context, Intent intent)
	{
		// Handles the entry that is due now, then sets the alarm for the remaining entries.
		this.context = context;
		Process(context);
		SendNotify();
	}
	
	/**
	 * Needs a context set by setContext, onReceive or Process. The same intent with request code 0
	 * gives the same PendingIntent, so each call replaces the previous alarm.
	 */
	public void SendNotify()
	{
		// If GetNext finds nothing, including after it has dropped expired entries, neither the
		// file nor the alarm changes.
		Notify next = GetNext();
		if (next != null)
		{
			Save(context);
			Intent intent = new Intent(context, alarmreceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			long next_time = next.GetNextTime(System.currentTimeMillis());
			// The NotifyTime stored here is what GetCurrent later checks through IsNotify.
			next.setNotifyTime(next_time);
			am.set(AlarmManager.RTC_WAKEUP, next_time, sender);
			Log.e("xianyuan", "Btime: " + System.currentTimeMillis());
			Log.e("xianyuan", "Ntime: " + next_time);
		}
	}
	
	public void Process(Context c)
	{
		do 
		{			
			if (c == null)
				break;
			this.context = c;
			Notify o = GetCurrent();
			if (o == null)
			{
				Log.d("NDK_INFO", "NOT FIND NOTIFY");
				break;
			}
			// A notification is posted only while the engine run flag is false, which GameActivity
			// sets from onPause until onStart or onResume.
			if (!Engine.GetInstance().getIsrun())
			{	
				NotificationManager notm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
				
				
				PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, 
						new Intent(c, GameActivity.class), 0);
				Notification not = new Notification();
				not.icon=R.drawable.icon;
				not.tickerText= o.getDesc();
			
				not.defaults=Notification.DEFAULT_SOUND;
				not = Notification.Builder.recoverBuilder(c, not).setContentTitle(o.getTitle()).setContentText(o.getDesc()).setContentIntent(pendingIntent).build();
				notm.notify(o.getId(), not);
			    
				// A sound path that is neither empty nor "default" is played directly if the file
				// exists. The player releases itself when playback completes.
				if (!o.getSoundPathString().equalsIgnoreCase("default") && o.getSoundPathString().length()  != 0)
				{
					File file = new File(o.getSoundPathString());
					if (file.exists())
					{
						try
						{
				    		    MediaPlayer mediaPlayer = new MediaPlayer();
				    		    mediaPlayer.setDataSource(o.getSoundPathString());
				    		    mediaPlayer.prepare();
				    		    mediaPlayer.start();
				    		    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();										
									}
				    		    	
				    		    });
						}
						catch (Exception e)
						{
				    	       e.printStackTrace();
						}
					}
				}

				
			}
			else
			{
				Log.d("NDK_INFO", "is run");
			}
			
			// An entry with repeats left restarts one interval from now, so GetNextTime will
			// schedule it again. A finished entry is removed and the file is saved again.
			if (o.NotifyFinish())
			{
				Remove(o);
				Save(c);
			}
			else
			{
				o.setStartTimes(System.currentTimeMillis() + o.getInterval());
			}
			
			
		} while (false);
	}
	
	public Boolean Remove(Notify o)
	{
		if (o != null)
		{
			return Remove(o.getId());
		}
		return false;
	}
	
	public Boolean Remove(int id)
	{
		cacheArray.remove(id);
		return true;
	}
	
	/**
	 * Returns the entry with the smallest nonzero GetNextTime and removes entries whose next time
	 * is 0. The --i keeps the scan on the index that the removal shifted into.
	 */
	public Notify GetNext()
	{
		Notify next = null;
		long time = System.currentTimeMillis();
		long startTime = 0;
		for (int i = 0; i < cacheArray.size(); ++i)
		{
			Notify c = cacheArray.valueAt(i);
			long temp = c.GetNextTime(time);
			if (temp != 0)
			{
				if (startTime == 0)
				{
					startTime = temp;
					next = c;
				}
				else
				{
					if (temp < startTime)
					{
						next = c;
						startTime = temp;
					}
				}
				
			}
			else
			{
				cacheArray.remove(c.getId());
				--i;
			}
		}
		return next;
	}
	
	public Notify GetCurrent()
	{
		// An empty cache is first reloaded from the file, using the stored context.
		if (cacheArray.size() == 0)
		{
			Load(context);
		}
		Notify next = null;
		long time = System.currentTimeMillis();
		for (int i = 0; i < cacheArray.size(); ++i)
		{
			Notify c = cacheArray.valueAt(i);
			// The scan follows ascending id order, so the lowest id inside the tolerance window is
			// returned. If no entry matches, the result is null.
			if (c.IsNotify(time))
			{
				next = c;
				break;
			}
		}
		return next;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	
}
