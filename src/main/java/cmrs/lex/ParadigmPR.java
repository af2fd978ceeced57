/*
 * Registers six "PR" tags in the inherited formList with empty values, varying only the second
 * field.
 */
package cmrs.lex;

public class ParadigmPR extends Paradigm
{
	public ParadigmPR( String db, String id )
	{
		super( db, id );
		
		formList.put( "PR:s-uc:--:----", "" );
		formList.put( "PR:s-un:--:----", "" );
		formList.put( "PR:s-u#:--:----", "" );
		formList.put( "PR:p-u#:--:----", "" );
		formList.put( "PR:#-uc:--:----", "" );
		formList.put( "PR:#-g#:--:----", "" );
	}
}
