/*
 * Registers 21 tags in the inherited formList, each mapped to an empty string, once super(db, id)
 * has run; every key's first field starts with "V".
 */
package cmrs.lex;

public class ParadigmV extends Paradigm
{
	public ParadigmV( String db, String id )
	{
		super( db, id );
		
		// Here the third field varies between keys, while the fourth stays "----" in all 21.
		formList.put( "VI:----:-a:----", "" );
		formList.put( "VI:----:-p:----", "" );
		formList.put( "VF:----:sa:----", "" );
		formList.put( "VF:----:sp:----", "" );
		formList.put( "VF:----:ta:----", "" );
		formList.put( "VF:----:tp:----", "" );
		formList.put( "VM:----:--:----", "" );
		// Only the VG, VP and VT keys fill the second field; the VI, VF, VM and VD keys leave it
		// as "----".
		formList.put( "VG:siuc:--:----", "" );
		formList.put( "VG:sigc:--:----", "" );
		formList.put( "VP:##u#:s-:----", "" );
		formList.put( "VP:##g#:s-:----", "" );
		formList.put( "VP:siuc:t-:----", "" );
		formList.put( "VT:siu#:t-:----", "" );
		formList.put( "VP:sigc:t-:----", "" );
		formList.put( "VP:sig#:t-:----", "" );
		formList.put( "VP:sdu#:t-:----", "" );
		formList.put( "VP:sdg#:t-:----", "" );
		formList.put( "VP:p#u#:t-:----", "" );
		formList.put( "VP:p#g#:t-:----", "" );
		formList.put( "VD:----:s-:----", "" );
		formList.put( "VD:----:t-:----", "" );
	}
}
