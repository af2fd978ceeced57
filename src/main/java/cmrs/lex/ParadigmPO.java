/*
 * Registers 17 "PO" tags in the inherited formList, each with an empty value, after super(db, id)
 * has run; both the second and fourth fields vary between keys.
 */
package cmrs.lex;

public class ParadigmPO extends Paradigm
{
	public ParadigmPO( String db, String id )
	{
		super( db, id );
		
		// Keys run in groups sharing a fourth field, whose second character steps from 1 to 2 to 3
		// down the list.
		formList.put( "PO:s--c:--:-1ns", "" );
		formList.put( "PO:s--n:--:-1ns", "" );
		formList.put( "PO:p--#:--:-1ns", "" );
		formList.put( "PO:s--c:--:-1np", "" );
		formList.put( "PO:s--n:--:-1np", "" );
		formList.put( "PO:p--#:--:-1np", "" );
		formList.put( "PO:#--#:--:-1np", "" );
		formList.put( "PO:s--c:--:-2ns", "" );
		formList.put( "PO:s--n:--:-2ns", "" );
		formList.put( "PO:p--#:--:-2ns", "" );
		formList.put( "PO:#--#:--:-2np", "" );
		formList.put( "PO:#--#:--:-2n#", "" );
		formList.put( "PO:#--#:--:-3ns", "" );
		formList.put( "PO:#--#:--:-3np", "" );
		formList.put( "PO:s--c:--:-3ys", "" );
		formList.put( "PO:s--n:--:-3ys", "" );
		formList.put( "PO:p--#:--:-3ys", "" );
	}
}
