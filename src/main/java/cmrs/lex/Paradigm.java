/*
 * Collects the inflected forms of one lemma under grammatical tags and writes them to two database
 * tables. addForm stores each form as "form///lemNorm" under its tag, joining alternatives with
 * tabs, and dump turns each tag into one row in the form table plus one row per alternative in the
 * ortho table. Ids come from static counters and table names that every instance shares. dump
 * closes the connection, so it must be the last call.
 */
package cmrs.lex;

import cmrs.basics.Output;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class Paradigm
{
	HashMap<String, String> formList;
	Connection connection;
	Statement statement;
	String lemmaId;
	/**
	 * Being static, these counters and table names are shared by all instances, and a setter on
	 * one instance changes the others. Each insert increments before writing, so after
	 * setInitialFormId(10) the first form_id written is 11.
	 */
	static int formId = 0;
	static int orthoId = 0;
	static String formTable = "lexform";
	static String orthoTable = "lexortho";
	
	public Paradigm( String db, String id )
	{
		lemmaId = id;
		formList = new HashMap<>();
		try
		{
			// If this fails, the error is only reported and connection stays null.
			connection = DriverManager.getConnection( db );
			statement = connection.createStatement();
		}
		catch ( SQLException ex )
		{
			Output.err( ex.toString() );
		}
	}
	
	public void setInitialFormId( int id )
	{
		formId = id;
	}
	
	public void setInitialOrthoId( int id )
	{
		orthoId = id;
	}
	
	public void setFormTable( String tbl )
	{
		formTable = tbl;
	}

	public void setOrthoTable( String tbl )
	{
		orthoTable = tbl;
	}
	
	public int incOrthoId()
	{
		orthoId++;
		return orthoId;
	}
	
	public void addForm( String tag, String form, String lemNorm )
	{
		String combiForm = form + "///" + lemNorm;
		
		// Only tags already present as keys are accepted; an empty value marks a free slot, and
		// null marks an unknown tag.
		String content = formList.get( tag );
		if ( content==null )
		{
			Output.tell( "Illegal tag: " + tag );
		}
		else if ( !content.equals( "" ) )
		{
			Output.tell( "Multiple form assignment. Form of tag '" + tag + 
				"' is '" + content + "'" );
			// The tab padding makes this an exact entry match: with content "a///x\tb///y",
			// "a///x" counts as a duplicate but "a///" does not.
			if ( ( "\t" + content + "\t" ).contains( "\t" + combiForm + "\t" ) )
			{
				Output.tell( "Form '" + form + "' is already assigned. Ignored." );
			}
			else
			{
				Output.tell( "Now '" + form + "' is assigned as well" );
				formList.put( tag, content + "\t" + combiForm );
			}
		}
		else
		{
			formList.put( tag, combiForm );
			
			// these tags also fill their VD counterpart
			if ( tag.equals( "VT:siu#:t-:----" ) )
			{
				// Going through addForm gives the VD slot the same tag and duplicate checks.
				addForm( "VD:----:t-:----", form, lemNorm );
			}
			else if ( tag.equals( "VP:##u#:s-:----" ) )
			{
				addForm( "VD:----:s-:----", form, lemNorm );
			}
		}
	}
	
	public void dump()
	{
		for ( String flex : formList.keySet() )
		{
			try
			{
				String form = formList.get( flex );
				String[] formArray = form.split( "\t" );

				formId ++;
				PreparedStatement formInsert = connection.prepareStatement( "INSERT INTO "+formTable+" (entry_id, form_id, form, tag) " +
				                         "VALUES(?, ?, ?, ?)" );
				formInsert.setString( 1, lemmaId );
				formInsert.setString( 2, String.valueOf( formId ) );
				// The form row takes the first alternative's form, while the loop below writes an
				// ortho row for every alternative, with lemNorm as its type.
				formInsert.setString( 3, formArray[0].split("///")[0] );
				formInsert.setString( 4, flex );
				formInsert.executeUpdate();
				formInsert.close();
				for ( int i=0; i<formArray.length; i++ )
				{
					String[] combiForm = formArray[i].split( "///" );
					if ( !formArray[i].equals( "" ) )
					{	
						orthoId ++;
						PreparedStatement orthoInsert = connection.prepareStatement( "INSERT INTO "+orthoTable+" (form_id, ortho_id, ortho, type) " +
												 "VALUES(?, ?, ?, ?)" );
						orthoInsert.setString( 1, String.valueOf( formId ) );
						orthoInsert.setString( 2, String.valueOf( orthoId ) );
						orthoInsert.setString( 3, combiForm[0] );
						orthoInsert.setString( 4, combiForm[1] );
						orthoInsert.executeUpdate();
						orthoInsert.close();
					}
				}
			}
			catch (SQLException ex)
			{
				Output.err( ex.toString() );
			}
		}
		try
		{
			connection.close();
		}
		catch ( SQLException ex )
		{
			Output.err( ex.toString() );
		}
	}
}
