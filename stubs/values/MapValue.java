// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: a map of values by name, in insertion order.
package values;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapValue extends ValueBase {
    public final Map<String, ValueBase> entries = new LinkedHashMap<>();

    public void put(String key, ValueBase value) {
        entries.put(key, value);
    }
}
