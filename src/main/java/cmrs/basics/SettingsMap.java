/*
 * Stores one string per Prop key; set replaces an earlier value and get returns null for a key
 * never set.
 */
package cmrs.basics;

import java.util.EnumMap;

public class SettingsMap {
    
    private final EnumMap<Prop, String> str;
    
    public SettingsMap() {
        str = new EnumMap<>(Prop.class);
    }
    
    public void set(Prop name, String value) {
        str.put(name, value);
    }
    
    public String get(Prop name) {
        return str.get(name);
    }
}
