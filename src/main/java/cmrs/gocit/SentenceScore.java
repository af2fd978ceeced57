/*
 * Judges a newline-separated tagged sentence: no "XY:", 8 to 27 lines, second line not starting
 * with "-", and tag checks on its first and last thirds.
 */
package cmrs.gocit;

public class SentenceScore
{
	public static boolean isGood( String sentence )
	{
		boolean isOK = !sentence.contains( "XY:" );
		if ( isOK )
		{
			String[] words = sentence.split( "\n" );
			isOK = words.length > 7 && words.length < 28;
			isOK = isOK && !words[1].substring( 0, 1 ).equals( "-" );
			if ( isOK )
			{
				String checkString = "";
				for ( int i=0; i<words.length/3; i++ )
				{
					checkString += words[i] + " ";
				}
				isOK = checkString.contains( "NC:" ) ||
					   checkString.contains( "PP:" ) ||
					   checkString.contains( "PI:" );
				if ( isOK )
				{
					checkString = "";
					for ( int i=2*words.length/3; i<words.length; i++ )
					{
						checkString += words[i] + " ";
					}
					isOK = !checkString.contains( "PI:" );
				}
			}
		}
		return isOK;
	}
}
