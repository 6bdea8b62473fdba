/*
 * Parses a UTF-8 ini file and keeps the key/value pairs of the named section in a map. Sections
 * are tracked line by line, so pairs take effect only while the last header seen matches
 * szSection.
 */
package com.pelredor.lib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one section of an ini file, the one named after the language, into a map of its keys.
 */
public class SIniReader
{
	private final Map<String, String> mValues = new HashMap<String, String>();

	public SIniReader( String szPath , String szSection ) throws IOException
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( szPath ) , "UTF-8" ) );
		try
		{
			// False until a matching header; pairs before the first header are never kept.
			boolean bIn = false ;
			for ( String line ; ( line = reader.readLine() ) != null ; )
			{
				line = line.trim();
				if ( line.startsWith( "[" ) && line.endsWith( "]" ) )
				{
					// Every header resets the flag, so a later header with the same name turns
					// collecting back on.
					bIn = line.substring( 1 , line.length() - 1 ).trim().equals( szSection );
				}
				else if ( bIn && line.indexOf( '=' ) > 0 && !line.startsWith( ";" ) )
				{
					// Splits at the first '=', so "title = A=B" stores key "title" with value
					// "A=B". A repeated key keeps its last value, and lines starting with ';' or
					// '=' are skipped.
					int nPos = line.indexOf( '=' );
					mValues.put( line.substring( 0 , nPos ).trim() , line.substring( nPos + 1 ).trim() );
				}
			}
		}
		finally
		{
			reader.close();
		}
	}
}
