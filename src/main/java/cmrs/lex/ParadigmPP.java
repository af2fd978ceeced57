/*
 * Registers 16 "PP" tags in the inherited formList, each with an empty value; the second and
 * fourth fields vary while the third stays "--".
 */
package cmrs.lex;

public class ParadigmPP extends Paradigm
{
	public ParadigmPP( String db, String id )
	{
		super( db, id );
		
		// Grouped by the fourth field's second character, 1, then 2, then 3; only the last key has
		// "y" after it.
		formList.put( "PP:s-nc:--:-1n-", "" );
		formList.put( "PP:p-nc:--:-1n-", "" );
		formList.put( "PP:s-uc:--:-1#-", "" );
		formList.put( "PP:p-uc:--:-1#-", "" );
		formList.put( "PP:s-nc:--:-2n-", "" );
		formList.put( "PP:p-nc:--:-2n-", "" );
		formList.put( "PP:#-nc:--:-2n-", "" );
		formList.put( "PP:s-uc:--:-2#-", "" );
		formList.put( "PP:p-uc:--:-2#-", "" );
		formList.put( "PP:#-uc:--:-2#-", "" );
		formList.put( "PP:s-nc:--:-3n-", "" );
		formList.put( "PP:s-uc:--:-3n-", "" );
		formList.put( "PP:s-un:--:-3n-", "" );
		formList.put( "PP:p-n#:--:-3n-", "" );
		formList.put( "PP:p-u#:--:-3n-", "" );
		formList.put( "PP:#-u#:--:-3y-", "" );
	}
}
