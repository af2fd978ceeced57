/*
 * Configured only by passing "json" to the base constructor, with no element names registered.
 */
package cmrs.serializer;

public class JsonSerializer extends AbstractSerializer {
    
    public JsonSerializer() {
		super("json");
	}
}
