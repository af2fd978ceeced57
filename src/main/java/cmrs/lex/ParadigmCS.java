/*
 * Registers the paradigm's single tag in the inherited formList, with an empty value.
 */
package cmrs.lex;

public class ParadigmCS extends Paradigm
{
	public ParadigmCS( String db, String id )
	{
		super( db, id );
		
		formList.put( "CS:----:--:----", "" );
	}
}
