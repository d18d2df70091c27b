// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: a named structure of values.
package values;

import java.util.List;

public class StructValue extends ValueBase {
    public final String name;
    public final List<ValueBase> values;

    public StructValue(String name, List<ValueBase> values) {
        this.name = name;
        this.values = values;
    }
}
