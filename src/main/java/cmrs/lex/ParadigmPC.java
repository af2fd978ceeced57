/*
 * Registers two "PC" tags, "u" and "g" in the second field, with empty values.
 */
package cmrs.lex;

public class ParadigmPC extends Paradigm
{
	public ParadigmPC( String db, String id )
	{
		super( db, id );
		
		formList.put( "PC:p-u-:--:----", "" );
		formList.put( "PC:p-g-:--:----", "" );
	}
}
