/*
 * Registers two "NP" tags, differing in the second field's third letter, with empty values.
 */
package cmrs.lex;

public class ParadigmNP extends Paradigm
{
	public ParadigmNP( String db, String id )
	{
		super( db, id );
		
		formList.put( "NP:siu#:--:----", "" );
		formList.put( "NP:sig#:--:----", "" );
	}
}
