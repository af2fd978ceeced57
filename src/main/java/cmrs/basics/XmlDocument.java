/*
 * Wraps a XOM document: createXmlDocument parses input into the public xml field, the xpath
 * methods query it, and serialize, toString and writeToFile print it indented with "\n" line
 * breaks. Every query and output method reads xml, so a parse must have succeeded first; the
 * no-argument constructor leaves it null.
 */
package cmrs.basics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Nodes;
import nu.xom.Serializer;
import nu.xom.XPathContext;

public class XmlDocument {

    /**
     * Null until a parse succeeds; a failed parse leaves any earlier document in place.
     */
    public Document xml = null;

    /* --------------------------------------------------------------
     * CONSTRUCTORS
     * -------------------------------------------------------------- */
    public XmlDocument(String input) {
        createXmlDocument(input);
    }

    public XmlDocument() {
        // for creation of XmlDocument class instances,
        // as long as no input document is set
    }

    /* --------------------------------------------------------------
     * DOM PARSING
     * -------------------------------------------------------------- */
    public final boolean createXmlDocument(String input) {
        boolean success = true;
        Builder parser = new Builder();
        try {
            // The one-argument build reads input as a system ID, that is, a URL or file location.
            xml = parser.build(input);
        } catch (Exception ex1) {
            try {
                // The fallback parses input itself as XML text with no base URI; errors are
                // printed only when both attempts fail.
                xml = parser.build(input, null);
            } catch (Exception ex2) {
                success = false;
                System.err.println("Error: " + ex1 + "\n" + ex2);
            }
        }
        return success;
    }

    /**
     * Errors are printed and swallowed: the finally block returns whatever values were collected
     * before the failure, an empty list for a bad query.
     */
    public ArrayList<String> xpathValue(String q) {
        ArrayList<String> returnList = new ArrayList<String>();
        Nodes result = null;
        try {
            result = xml.query(q);
            for (int i = 0; i < result.size(); i++) {
                // getValue gives the node's text content, for an element all descendant text,
                // trimmed at both ends.
                returnList.add(result.get(i).getValue().trim());
            }
        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
        } finally {
            return returnList;
        }
    }

    public ArrayList<String> xpathValue(String q, String cShort, String cLong) {
        // Binds one namespace prefix to its URI so q can use that prefix; unlike the one-argument
        // form, query errors propagate to the caller.
        XPathContext context = new XPathContext(cShort, cLong);
        Nodes result = xml.query(q, context);
        ArrayList<String> returnList = new ArrayList<String>();
        for (int i = 0; i < result.size(); i++) {
            returnList.add(result.get(i).getValue().trim());
        }
        return returnList;
    }

    public ArrayList<String> xpathXml(String q) {
        Nodes result = xml.query(q);
        ArrayList<String> returnList = new ArrayList<String>();
        for (int i = 0; i < result.size(); i++) {
            // toXML keeps each matched node's markup instead of only its text.
            returnList.add(result.get(i).toXML());
        }
        return returnList;
    }

    public Nodes xpathNodes(String q) {
        return xml.query(q);
    }

    public void serialize() {
        Serializer serializer = new Serializer(System.out);
        serializer.setLineSeparator("\n");
        serializer.setIndent(4);
        // Console lines wrap near 64 characters; writeToFile allows 128 and toString sets no
        // limit.
        serializer.setMaxLength(64);
        try {
            serializer.write(xml);
        } catch (IOException ex) {
            System.err.println("Error: " + ex);
        }
    }

    @Override
    public String toString() {
        String out = "";
        // redirect output into ByteArrayOutputStream for internal use
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Serializer s = new Serializer(os);
        s.setLineSeparator("\n");
        s.setIndent(4);
        try {
            s.write(xml);
        } catch (IOException ex) {
            System.err.println("Error: " + ex);
        }
        // encode output
        try {
            // Decoded as UTF-8 to match the serializer's default output encoding.
            out = new String(os.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            System.err.println("Error: " + ex);
        }
        return out;
    }

    public void writeToFile(String fileName) {
        File destinationFile = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destinationFile);
        } catch (FileNotFoundException ex) {
            System.err.println("Error: " + ex);
            // Without an open stream there is nothing to write to, so the method ends after
            // printing the error.
            return;
        }
        Serializer s = new Serializer(fos);
        s.setLineSeparator("\n");
        s.setIndent(4);
        s.setMaxLength(128);
        try {
            s.write(xml);
            fos.close();
        } catch (IOException ex) {
            System.err.println("Error: " + ex);
        }
    }
}
