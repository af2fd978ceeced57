/*
 * Registers seven "PM" tags in the inherited formList with empty values; they differ only in the
 * second field.
 */
package cmrs.lex;

public class ParadigmPM extends Paradigm
{
	public ParadigmPM( String db, String id )
	{
		super( db, id );
		
		formList.put( "PM:s-uc:--:----", "" );
		formList.put( "PM:s-un:--:----", "" );
		formList.put( "PM:s-gc:--:----", "" );
		formList.put( "PM:s-gn:--:----", "" );
		formList.put( "PM:p-u#:--:----", "" );
		formList.put( "PM:p-g#:--:----", "" );
		formList.put( "PM:#-u#:--:----", "" );
	}
}
