/*
 * Registers the paradigm's single tag in the inherited formList, with an empty value.
 */
package cmrs.lex;

public class ParadigmI extends Paradigm
{
	public ParadigmI( String db, String id )
	{
		super( db, id );
		
		formList.put( "I-:----:--:----", "" );
	}
}
