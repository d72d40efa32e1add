/*
 * Copies the first DataSize bytes of a source array into a new array of exactly that length,
 * either with an explicit loop or with System.arraycopy.
 */
package com.lansalix.data;

public class ArrayExtensions
{
	public byte[] removePaddingBytesWithCopy(byte[] sourceArray, int DataSize)
	{
		int lcv = 0;
		byte[] copyArray = new byte[DataSize];
		while(lcv < DataSize)
		{
		    copyArray[lcv] = sourceArray[lcv];
		    lcv++;
		}
		
		return copyArray;
	}
	
	
	
	public byte[] removePaddingBytesWithArrayCopy(byte[] sourceArray, int DataSize)
	{
		byte[] copyArray = new byte[DataSize];
		System.arraycopy(sourceArray, 0, copyArray, 0, copyArray.length);
		
		return copyArray;
	}
}
