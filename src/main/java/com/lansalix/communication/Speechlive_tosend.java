/*
 * Keeps five parallel lists with one entry per dictation to send: the dictation, its two service
 * flags, its language and its speaker. Index i in every list describes the same dictation. Add,
 * Remove, RemoveAll and copy change all five lists together, so their sizes stay equal.
 */
package com.lansalix.communication;

import com.lansalix.beans.Dictation;

import java.util.ArrayList;

public class Speechlive_tosend
{
	public  ArrayList<Dictation> dictations = new ArrayList<Dictation>();
	public  ArrayList<Boolean> transcriptionService = new ArrayList<Boolean>();
	public  ArrayList<Boolean> recognitionService = new ArrayList<Boolean>();
	public  ArrayList<String> NdevSelectedLanguage = new ArrayList<String>();
	public  ArrayList<Integer> TransSelectedSpeaker = new ArrayList<Integer>();
	
	public void Add(Dictation d, Boolean _transcriptionService, Boolean _recognitionService, String _NdevSelectedLanguage, Integer _TransSelectedSpeaker)
	{
		dictations.add(d);
		transcriptionService.add(_transcriptionService);
		recognitionService.add(_recognitionService);
		NdevSelectedLanguage.add(_NdevSelectedLanguage);
		TransSelectedSpeaker.add(_TransSelectedSpeaker);
	}
	
	public void Remove(int which)
	{
		// An index at or past the end is ignored, while a negative index throws from the list.
		if (which < dictations.size() )
		{
			dictations.remove(which);
			transcriptionService.remove(which);
			recognitionService.remove(which);
			NdevSelectedLanguage.remove(which);
			TransSelectedSpeaker.remove(which);
		}
	}
	
	public void RemoveAll()
	{
		while ( dictations.size() > 0 )
		{
			dictations.remove(0);
			transcriptionService.remove(0);
			recognitionService.remove(0);
			NdevSelectedLanguage.remove(0);
			TransSelectedSpeaker.remove(0);
		}
	}
	
	
	public void copy( Speechlive_tosend src)
	{
		// Clearing first makes copy replace this object's entries rather than append to them. The
		// src lists are read by index up to its dictation count, so each must be at least that
		// long.
		this.RemoveAll();
		int r = src.dictations.size();
		for ( int i=0; i < r; i++ )
			this.dictations.add(src.dictations.get(i));
		for ( int i=0; i < r; i++ )
		{
			this.transcriptionService.add(src.transcriptionService.get(i));
			this.recognitionService.add(src.recognitionService.get(i));
			this.NdevSelectedLanguage.add(src.NdevSelectedLanguage.get(i));
			this.TransSelectedSpeaker.add(src.TransSelectedSpeaker.get(i));
		}
	}
	
}
