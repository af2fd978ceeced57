/*
 * Registers four "D-" tags, differing only in the last field's first letter, each with an empty
 * value.
 */
package cmrs.lex;

public class ParadigmD extends Paradigm
{
	public ParadigmD( String db, String id )
	{
		super( db, id );
		
		formList.put( "D-:----:--:u---", "" );
		formList.put( "D-:----:--:c---", "" );
		formList.put( "D-:----:--:s---", "" );
		formList.put( "D-:----:--:a---", "" );
	}
}
