/*
 * Registers the paradigm's single tag in the inherited formList, with an empty value.
 */
package cmrs.lex;

public class ParadigmT extends Paradigm
{
	public ParadigmT( String db, String id )
	{
		super( db, id );
		
		formList.put( "T-:----:--:----", "" );
	}
}
