/*
 * Registers nine "PI" tags in the inherited formList, each with an empty value; only the second
 * field varies, the rest staying "--" and "----".
 */
package cmrs.lex;

public class ParadigmPI extends Paradigm
{
	public ParadigmPI( String db, String id )
	{
		super( db, id );
		
		formList.put( "PI:s-uc:--:----", "" );
		formList.put( "PI:s-un:--:----", "" );
		formList.put( "PI:s-u#:--:----", "" );
		formList.put( "PI:s-gc:--:----", "" );
		formList.put( "PI:s-gn:--:----", "" );
		formList.put( "PI:p-u#:--:----", "" );
		formList.put( "PI:p-g#:--:----", "" );
		formList.put( "PI:#-uc:--:----", "" );
		formList.put( "PI:#-g#:--:----", "" );
	}
}
