/*
 * Registers the paradigm's single tag in the inherited formList, with an empty value.
 */
package cmrs.lex;

public class ParadigmXS extends Paradigm
{
	public ParadigmXS( String db, String id )
	{
		super( db, id );
		
		formList.put( "XS:----:--:----", "" );
	}
}
