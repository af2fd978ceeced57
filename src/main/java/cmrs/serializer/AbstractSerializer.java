/*
 * Wraps one XStream instance that turns objects into XML or JSON text and back, limited to a fixed
 * set of permitted types. A subclass picks the format through its constructor, registers aliases,
 * then calls toXml and toObj. initJsonMode replaces the instance with a JSON one that keeps the
 * earlier mapper.
 */
package cmrs.serializer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.ClassLoaderReference;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Partial abstraction of an XML serializer (or other type of serializer)
 */
public abstract class AbstractSerializer {
    
	private static final Logger LOG = Logger.getLogger(AbstractSerializer.class.getName());
	
	private XStream xstream;
	
	/**
	 * Clears all permissions first, then permits nulls, primitives, arrays, Collection and Map
	 * hierarchies, String, and classes under cmrs or javafx.beans.property. Every constructor and
	 * initJsonMode pass through here, so reading rejects any other type.
	 */
	private static XStream permitTypes(final XStream x) {
		x.addPermission(NoTypePermission.NONE);
		x.addPermission(NullPermission.NULL);
		x.addPermission(PrimitiveTypePermission.PRIMITIVES);
		x.addPermission(ArrayTypePermission.ARRAYS);
		x.allowTypeHierarchy(Collection.class);
		x.allowTypeHierarchy(Map.class);
		x.allowTypes(new Class[]{String.class});
		x.allowTypesByWildcard(new String[]{"cmrs.**", "javafx.beans.property.**"});
		return x;
	}

	public AbstractSerializer(final HierarchicalStreamDriver driver) {
		xstream = permitTypes(new XStream(driver));
	}

	public AbstractSerializer() {
		xstream = permitTypes(new XStream(new DomDriver("UTF-8"))); // needs no other libraries than standard Java SE
		LOG.finer("XStream uses Xpp3Driver - remember to add xmlpull and xpp3_min libs in Java 7\nFirst init of XStream triggers [JRSAppKitAWT markAppIsDaemon] in JavaFX but seems to work though");
	}

	/**
	 * Any type other than "json" falls back to UTF-8 XML; a null type throws NullPointerException.
	 */
	public AbstractSerializer(String type){
	    if (type.equals("json")){
	    	xstream = permitTypes(new XStream(new JsonHierarchicalStreamDriver()));
	    	// disabled cyclic reference resolving
	    	xstream.setMode(XStream.NO_REFERENCES);
	    } else {
	    	xstream = permitTypes(new XStream(new DomDriver("UTF-8")));
	    }
	}
	
	public void assignXmlNameToClass(String name, Class c) {
            xstream.alias(name, c);
	}

	/**
	 * The implicit array lets elements of class c appear directly under the parent element,
	 * without a wrapping element.
	 */
	public void assignXmlArrayToClass(String name, Class c) {
		xstream.alias(name, c);
                xstream.addImplicitArray(c, name);
	}

	public String toXml(Object obj) {
		// obj.toString() runs even when FINE logging is off, and a null obj throws here.
		LOG.log(Level.FINE, "Making xml of {0}", obj.toString());
		return xstream.toXML(obj);
	}

	public Object toObj(String xml) {
		return xstream.fromXML(xml);
	}
        
        public void initJsonMode() {
            // Reuses the old class loader and mapper so aliases registered earlier still apply,
            // and permissions are set again on the new instance.
            xstream = permitTypes(new XStream(null, new JsonHierarchicalStreamDriver(),
                    new ClassLoaderReference(xstream.getClassLoader()), xstream.getMapper()));
            // Without references, a shared object is written once per use, and a cyclic graph
            // cannot be written.
            xstream.setMode(XStream.NO_REFERENCES);
        }


}
