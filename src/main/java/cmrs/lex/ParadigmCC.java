/*
 * Registers the paradigm's single tag in the inherited formList, with an empty value.
 */
package cmrs.lex;

public class ParadigmCC extends Paradigm
{
	public ParadigmCC( String db, String id )
	{
		super( db, id );
		
		formList.put( "CC:----:--:----", "" );
	}
}
