/*
 * Holds a dictation list together with an integer sender ID in public fields.
 */
package com.lansalix.communication;

import com.lansalix.beans.Dictation;

import java.util.List;

/**
 * Wrapper für CompletedListener
 */
public class ResultWrapperCompleteListener
{
	public List<Dictation>	resultDictations;
	public int				senderID;
}
