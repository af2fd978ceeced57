/*
 * Registers the paradigm's single tag in the inherited formList, with an empty value.
 */
package cmrs.lex;

public class ParadigmXA extends Paradigm
{
	public ParadigmXA( String db, String id )
	{
		super( db, id );
		
		formList.put( "XA:----:--:----", "" );
	}
}
