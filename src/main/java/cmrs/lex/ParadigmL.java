/*
 * Registers eight tags in the inherited formList, each with an empty value: two "LC" and six "LO",
 * differing only in the second field.
 */
package cmrs.lex;

public class ParadigmL extends Paradigm
{
	public ParadigmL( String db, String id )
	{
		super( db, id );
		
		formList.put( "LC:--u-:--:----", "" );
		formList.put( "LC:--g-:--:----", "" );
		formList.put( "LO:--uc:--:----", "" );
		formList.put( "LO:--un:--:----", "" );
		formList.put( "LO:--u#:--:----", "" );
		formList.put( "LO:--gc:--:----", "" );
		formList.put( "LO:--gn:--:----", "" );
		formList.put( "LO:--g#:--:----", "" );
	}
}
