/*
 * Registers the 16 "NC" tags this paradigm accepts in the inherited formList, each mapped to an
 * empty string, once super(db, id) has run.
 */
package cmrs.lex;

public class ParadigmNC extends Paradigm
{
	public ParadigmNC( String db, String id )
	{
		super( db, id );
		
		// Only the second field varies; the third and fourth stay "--" and "----" in all 16 keys.
		formList.put( "NC:siuc:--:----", "" );
		formList.put( "NC:siun:--:----", "" );
		formList.put( "NC:siu#:--:----", "" );
		formList.put( "NC:sigc:--:----", "" );
		formList.put( "NC:sign:--:----", "" );
		formList.put( "NC:sig#:--:----", "" );
		formList.put( "NC:sifc:--:----", "" );
		formList.put( "NC:sifn:--:----", "" );
		formList.put( "NC:sduc:--:----", "" );
		formList.put( "NC:sdun:--:----", "" );
		formList.put( "NC:sdgc:--:----", "" );
		formList.put( "NC:sdgn:--:----", "" );
		formList.put( "NC:piu#:--:----", "" );
		formList.put( "NC:pig#:--:----", "" );
		formList.put( "NC:pdu#:--:----", "" );
		formList.put( "NC:pdg#:--:----", "" );
	}
}
