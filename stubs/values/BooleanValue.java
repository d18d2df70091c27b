// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: a boolean, possibly null.
package values;

public class BooleanValue extends ValueBase {
    public final Boolean value;

    public BooleanValue(Boolean value) {
        this.value = value;
    }
}
