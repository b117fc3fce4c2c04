/*
 * Replaces runs of a garbled character sequence in a string with trademark strings from resources
 * and returns the result, or returns the input unchanged when the two-run sequence is absent.
 */
package com.ixvito.mobile.android.utils;

import android.content.Context;

import com.ixvito.mobile.android.R;

public class SpecialCharEscaper {

	public static final String escapeHTML(String s, Context ctx) {
		StringBuffer sbuf = new StringBuffer();
		int len = s.length();
		String convertedString=s;
		if(s.contains("ï¿½ï¿½")){
			
			// The three-run case is checked before the others because it also contains the two-run
			// sequence.
			if(s.contains("ï¿½ï¿½ï¿½")){
				convertedString=s.replace("ï¿½ï¿½ï¿½",ctx.getResources().getString(R.string.trademark));
				if(s.contains("ï¿½ï¿½ï¿½ ï¿½ï¿½ï¿½ ")){
					// The paired sequence is replaced first, then any remaining single
					// sequences.
					convertedString=s.replace("ï¿½ï¿½ï¿½ ï¿½ï¿½ï¿½",ctx.getResources().getString(R.string.trademark)).replace("ï¿½ï¿½ï¿½",ctx.getResources().getString(R.string.trademark));
				}
			}
			else if(s.contains("DUCK DYNASTYï¿½ï¿½")){
				
				// Matches only when the sequence is followed by a space, which the replacement
				// drops.
				convertedString=s.replace("DUCK DYNASTYï¿½ï¿½ ", "DUCK DYNASTY"+ctx.getResources().getString(R.string.trademark));
			}
			else{
				// Otherwise every two-run becomes the registered-trademark string.
				convertedString=s.replace("ï¿½ï¿½",ctx.getResources().getString(R.string.reg_trademark));
			}
		}
			
		return convertedString;
	}
	
	
}
