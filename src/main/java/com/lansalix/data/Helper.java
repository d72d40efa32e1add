/*
 * String helpers that format a millisecond duration as a clock string and split file paths on
 * either '/' or '\\' to get a file name without its extension.
 */
package com.lansalix.data;

public class Helper {
	
	/**
	 * Hours appear only when non-zero and are not padded, while minutes and seconds always have
	 * two digits. For example, 3,725,000 ms gives 1:02:05 and 65,000 ms gives 01:05, and leftover
	 * milliseconds are dropped.
	 */
	public static String getRecordingTime(long milliseconds){
		
		String temp = "";
		
		long hours = milliseconds / (1000 * 60 * 60);
		if (hours > 0){
			temp += hours+":";
		}
		
		long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		
		if (minutes < 10) temp += "0";
		temp += minutes+":";
		
		long seconds = (milliseconds % (1000 * 60)) / 1000;
		
		if (seconds < 10) {
				temp += "0";
		}
		temp += seconds;
		
		return temp;
	}
	
	public static String getBaseName(String filename) {
        return removeExtension(getName(filename));
    }
	
	public static int indexOfLastSeparator(String filename) {
        if(filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        // Taking the larger of the two indexes handles mixed separators, and the result is -1 when
        // neither is present.
        return Math.max(lastUnixPos, lastWindowsPos);
    }
	
	public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfLastSeparator(filename);
        // With no separator the index is -1, so the whole string is kept.
        return filename.substring(index + 1);
    }
	
	public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            // A leading dot, as in ".profile", gives index 0 and so an empty base name.
            return filename.substring(0, index);
        }
    }
	
	// index of the last '.' after the last path separator, or -1
	public static int indexOfExtension(String filename) {
        if(filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = indexOfLastSeparator(filename);
        // For "a.b/c" the dot is at 1 and the separator at 3, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }
	
	
}
