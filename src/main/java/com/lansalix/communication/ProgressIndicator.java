package com.lansalix.communication;

import com.lansalix.beans.Dictation;

/**
 * Klasse, die verwendet wird, um eine Fortschrittsanzeige anzeigen zu lassen.
 * 
 * Objekte der Klasse übermitteln den eigentlichen Fortschrittswert, der 
 * wiederum entweder als ProgressBar oder als ProgressDialog dargestellt werden kann.
 */
public class ProgressIndicator
{
	private Dictation	d;
	private Float		progress	= 0f;
	/**
	 * -1 means no message has been set. progress starts at 0 and cannot become null, because
	 * setProgress takes a primitive float.
	 */
	private int			msg			= -1;
	private String servicename;

	public void setDictation(Dictation d)
	{
		this.d = d;
	}

	public void setProgress(float p)
	{
		progress = p;
	}

	public Float getProgress()
	{
		return progress;
	}

	public Dictation getDictation()
	{
		return d;
	}

	public void setMessage(int message)
	{
		msg = message;
	}

	public int getMessage()
	{
		return msg;
	}

	public void setServiceName(String s)
	{
		servicename = s;
	}

	public String getServiceName()
	{
		return servicename;
	}
}
