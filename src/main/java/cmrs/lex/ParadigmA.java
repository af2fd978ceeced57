/*
 * Fills the inherited formList with the tag strings this paradigm accepts: 27 distinct keys, each
 * mapped to an empty string, added after super(db, id) has run.
 */
package cmrs.lex;

public class ParadigmA extends Paradigm
{
	public ParadigmA( String db, String id )
	{
		super( db, id );
		
		// Keys have four colon-separated fields; these 23 start with "AC", keep the third field
		// "--" and vary the second and fourth.
		formList.put( "AC:siuc:--:p---", "" );
		formList.put( "AC:siun:--:p---", "" );
		formList.put( "AC:sigc:--:p---", "" );
		formList.put( "AC:sign:--:p---", "" );
		formList.put( "AC:sifc:--:p---", "" );
		formList.put( "AC:sdu#:--:p---", "" );
		formList.put( "AC:sdg#:--:p---", "" );
		formList.put( "AC:p#u#:--:p---", "" );
		formList.put( "AC:p#g#:--:p---", "" );
		formList.put( "AC:##u#:--:c---", "" );
		formList.put( "AC:##g#:--:c---", "" );
		formList.put( "AC:siu#:--:s---", "" );
		formList.put( "AC:sig#:--:s---", "" );
		formList.put( "AC:sdu#:--:s---", "" );
		formList.put( "AC:sdg#:--:s---", "" );
		formList.put( "AC:p#u#:--:s---", "" );
		formList.put( "AC:p#g#:--:s---", "" );
		formList.put( "AC:siu#:--:a---", "" );
		formList.put( "AC:sig#:--:a---", "" );
		formList.put( "AC:sdu#:--:a---", "" );
		formList.put( "AC:sdg#:--:a---", "" );
		formList.put( "AC:p#u#:--:a---", "" );
		formList.put( "AC:p#g#:--:a---", "" );
		// The four "AD" keys keep the second field at "----" and vary only the first letter of the
		// fourth field.
		formList.put( "AD:----:--:p---", "" );
		formList.put( "AD:----:--:c---", "" );
		formList.put( "AD:----:--:s---", "" );
		formList.put( "AD:----:--:a---", "" );

	}
}
