/*
 * Expands a 32-byte key into 256 bytes in the AES-256 manner, working in the static arrays of
 * Data. initialise copies the key into Data.key, KeyExpansion256 fills the remaining bytes one
 * word at a time using RotWord, SBox lookups and rcon, and the result is copied out as bytes.
 */
package com.lansalix.media.audio.simple;

import android.view.animation.Transformation;

public class AES_KeyExpansion extends Transformation {

	
	public int Nb=4; /* the number of 32 bit words of a state */
	
	public byte[] initialise(byte key[])
	{
		int [] keyInts = new int[key.length];
		for(int i=0;i<key.length;i++)
		{
			// Unsigned Byte Value
			keyInts[i] = (key[i]<<24)>>>24;
		}
		
		Nb = 4; 

		for(int i=0;i<256;i++)
		{
			Data.key[i]=0;
		}
		
		// Only the first 32 bytes are used, and a key shorter than 32 bytes throws
		// ArrayIndexOutOfBoundsException here.
		for(int i=0;i<=31;i++)
		{
			Data.key[i]=keyInts[i];
		}

		KeyExpansion256();

		byte[] expanded = new byte[256];
		for (int i = 0; i < expanded.length; i++) {
			expanded[i] = (byte) Data.key[i]; 
		}
		return expanded;
	}

	public int galoa_mul_tab(int a, int b)
	{
		int p,ab;

		// Multiplication goes through tables: the two ltable entries are added modulo 255 and the
		// sum is looked up in atable, and a zero operand forces the result to 0.
		ab=(Data.ltable[a]+Data.ltable[b]) % 255;

		p=Data.atable[ab];
		
		p=(b!=0)?p:0;
		p=(a!=0)?p:0;

		return p;
	}

	public void RotWord()
	{
		int tmp;

		tmp=Data.tmpkey[0];
		
		for(int i=0;i<3;i++)
		{
			Data.tmpkey[i]=Data.tmpkey[i+1];
		}
		
		Data.tmpkey[3]=tmp;
	}
	
	public int rcon(int i)
	{
		int rcon_i=0x01;

		if(i==0)
		{
			return 0;
		}

		// The result starts at 1 and is multiplied by 2 i-1 times, so rcon(1) returns 1 unchanged.
		i--;
		
		for(;i!=0;i--)
		{
			rcon_i = galoa_mul_tab(rcon_i,2);
		}

		return rcon_i;
	}

	public void key_expansion_base(int i)
	{
		int rcon_i;

		RotWord();
		
		for(int j=0;j<4;j++)
		{
			Data.tmpkey[j]=Data.SBox[Data.tmpkey[j]];	
		}

		rcon_i=rcon(i);

		Data.tmpkey[0]=Data.tmpkey[0] ^ rcon_i;
	}

	public void KeyExpansion256()
	{
		int v32bits;

		int Nk=8;
		int KeyExpandsize = 256;
		int i_rcon=1;

		// j advances by 4 inside the loop body
		for(int j=Nk*4;j<KeyExpandsize;)
		{
			for(int k=0;k<4;k++)
			{
				Data.tmpkey[k]=Data.key[j+k-4];
			}
				// This is 0 on every eighth word (j = 32, 64, …, 224, so i_rcon runs from 1 to 7)
				// and 16 on the word halfway between.
				v32bits=j%(32);

			if(v32bits==0)
			{
				//A : tmp -> RotWord -> WordSub -> Rcon(i) -> tmp
				key_expansion_base(i_rcon);
				i_rcon++;		
			}

			if(v32bits==16)
			{
				for(int k=0;k<4;k++)
				{
					Data.tmpkey[k]=Data.SBox[Data.tmpkey[k]];	
				}
			}

			for(int p=0;p<4;p++)
			{
				Data.key[j]=Data.key[j-32] ^ Data.tmpkey[p] ;
				j++;
			}
		}
	}	
}
