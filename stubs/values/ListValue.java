// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: a list of values.
package values;

import java.util.ArrayList;
import java.util.List;

public class ListValue extends ValueBase {
    public final List<ValueBase> values = new ArrayList<>();

    public void insert(int index, ValueBase value) {
        values.add(index, value);
    }

    public int size() {
        return values.size();
    }
}
