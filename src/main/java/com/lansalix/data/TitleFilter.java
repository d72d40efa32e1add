/*
 * Limits dictation titles to 50 characters from a fixed allow-list, drops any other character and
 * shows a short toast when it does. get builds the filter array that the caller installs on a text
 * field, filter strips disallowed characters, and isValidCharacter checks one character against
 * the static set.
 */
package com.lansalix.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;

import com.lansalix.R;

import java.util.HashSet;
import java.util.Set;

public class TitleFilter implements InputFilter
{
	private static final int MaxLength = 50;
	private static final Set<Character> ALLOWED_TITLE_CHARACTERS = new HashSet<Character>();
	static {
		for(char c : " -.0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyzƒˆŠŒŽ–—šœžŸªµºÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ".toCharArray())
		{
			ALLOWED_TITLE_CHARACTERS.add(c);
		}
	}

	public static InputFilter[] get(Context context)
	{
		// The length filter comes first, so text is cut to 50 characters before disallowed ones
		// are removed.
		return new InputFilter[]{new InputFilter.LengthFilter(MaxLength), new TitleFilter(context)};
	}
	
	private Context	_Context;
	
	private TitleFilter(Context context)
	{
		_Context = context;
	}
	
	//Allowed Characters
	//0123456789
	//ABCDEFGHIJKLMNOPQRSTUVWXYZ
	//abcdefghijklmnopqrstuvwxyz
	//ƒˆŠŒŽ–—šœžŸªµºÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ
	//space - . _
	
	@SuppressLint("ShowToast")
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		boolean used_filter = false;
		
		try
		{
			// An editable builder is changed in place and then returned. Walking from end down to
			// start keeps the indices still to be checked valid after each deletion.
			if(source instanceof SpannableStringBuilder)
			{
				SpannableStringBuilder builder = (SpannableStringBuilder)source;
				for(int index = end -1; index >= start; index--)
				{
					if(isValidCharacter(source.charAt(index)) == false)
					{
						used_filter = true;
						builder.replace(index, index + 1, "");
					}
				}
				return source;
			}
			else
			{
				// Other sources get a new String of the kept characters, so pasting "a/b" yields
				// "ab"; spans on the source are not carried over.
				StringBuilder builder = new StringBuilder();
				for (int index = start; index < end; index++)
				{
					char character = source.charAt(index);
					
					if (isValidCharacter(character))
					{
						builder.append(character);
					}
					else
					{					
						used_filter = true;
					}
				}
				return builder.toString();
			}
		}
		finally
		{
			// The toast runs in finally, after the result is built, and only when at least one
			// character was dropped.
			if(used_filter)
			{
				Toast.makeText(_Context, R.string.error_dictation_title, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static boolean isValidCharacter(Character character)
	{
		return ALLOWED_TITLE_CHARACTERS.contains(character);
	}
	
}
