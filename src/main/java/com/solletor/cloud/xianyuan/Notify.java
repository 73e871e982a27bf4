/*
 * Holds one scheduled notification: its id, texts, sound path, start time, repeat count and
 * interval, plus the computed alarm time. NotifyManager uses GetNextTime to pick and schedule the
 * earliest entry, IsNotify to find the entry a fired alarm belongs to, and NotifyFinish to count
 * down repeats. Serialize and Deserialize persist every field except NotifyTime.
 */
package com.solletor.cloud.xianyuan;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class Notify {
	/**
	 * Half-width, in milliseconds, of the window that IsNotify accepts around NotifyTime.
	 */
	private static final int TIME_TOLERANCE = 100000;
	private int Id = 0;
	private String Title = "";
	private String Desc = "";
	private int RepeatTimes = 0;
	/**
	 * Absolute epoch milliseconds. NotifyManager.Add sets it to the current time plus the delay.
	 */
	private long StartTimes = 0;
	/**
	 * Milliseconds. NotifyManager.Add multiplies its seconds argument by 1000.
	 */
	private int Interval = 0;
	private String SoundPathString = "";
	/**
	 * Set by NotifyManager.SendNotify to the scheduled alarm time. Because it is not persisted, it
	 * is 0 after Deserialize.
	 */
	private long NotifyTime = 0;
	
	/**
	 * Returns 0 when no repeats remain, which GetNext treats as expired. A start time not yet past
	 * is returned unchanged. Once the start has passed and Interval > 0, the result is time plus
	 * the elapsed remainder: start 1000, time 2500 and interval 1000 give 2500 + 500 = 3000. With
	 * no interval, the result is time itself.
	 */
	public long GetNextTime(long time)
	{
		long nextTime = 0;
		if (RepeatTimes > 0)
		{
			if (StartTimes >= time)
			{
				nextTime = StartTimes;
			}
			else
			{
				if (Interval > 0)
				{
					nextTime = time +  (time -StartTimes)%Interval;
				}
				else
				{
					nextTime = time;
				}
			}
		}
		return nextTime;
	}
	
	/**
	 * True when time is within TIME_TOLERANCE, 100000 ms, on either side of NotifyTime. Example:
	 * NotifyTime 500000 matches times 400000 to 600000.
	 */
	public boolean IsNotify(long time)
	{
		long des =  (time - NotifyTime); 
		Log.d("Notify", "des num: " + des);
		Log.d("Notify", "current time:  " + time);
		Log.d("Notify", "start times:  " + NotifyTime);
		if (des >= 0 && des <= TIME_TOLERANCE)
		{
			return true;
		}
		else if (des <= 0 && des >= -TIME_TOLERANCE)
		{
			return true;
		}
		return false;
	}
	
	public boolean NotifyFinish()
	{
		
		// Called once per handled alarm. It returns true once the count reaches 0 or below, so an
		// entry with 1 repeat finishes on its first call.
		--RepeatTimes;
		Log.d("Notify", "repeat times: " + RepeatTimes);
		return RepeatTimes <= 0;
	}
	
	/**
	 * The field order must match Serialize. NotifyTime is not stored. On a read error, the fields
	 * read so far stay set and false is returned.
	 */
	public boolean Deserialize(InputStream input)
	{
		if (input != null)
		{
			try {
				Id = Util.ReadInt(input);
				Title = Util.ReadString(input);
				Desc = Util.ReadString(input);
				RepeatTimes = Util.ReadInt(input);
				StartTimes = Util.ReadLong(input);
				Interval = Util.ReadInt(input);
				SoundPathString = Util.ReadString(input);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Writes the same field order that Deserialize reads.
	 */
	public boolean Serialize(OutputStream out)
	{
		if (out != null)
		{
			try {
				Util.WriteInt(out, Id);
				Util.WriteString(out, Title);
				Util.WriteString(out, Desc);
				Util.WriteInt(out, RepeatTimes);
				Util.WriteLong(out, StartTimes);
				Util.WriteInt(out, Interval);
				Util.WriteString(out, SoundPathString);
				return true;
			}catch (Exception e) {
				
			}
		}
		return false;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public int getRepeatTimes() {
		return RepeatTimes;
	}

	public void setRepeatTimes(int repeatTimes) {
		RepeatTimes = repeatTimes;
	}

	public long getStartTimes() {
		return StartTimes;
	}

	public void setStartTimes(long startTimes) {
		StartTimes = startTimes;
	}

	public int getInterval() {
		return Interval;
	}

	public void setInterval(int interval) {
		Interval = interval;
	}

	public String getSoundPathString() {
		return SoundPathString;
	}

	public void setSoundPathString(String soundPathString) {
		SoundPathString = soundPathString;
	}

	public long getNotifyTime() {
		return NotifyTime;
	}

	public void setNotifyTime(long notifyTime) {
		NotifyTime = notifyTime;
	}
	
	
}
