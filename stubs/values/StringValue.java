// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: a string.
package values;

public class StringValue extends ValueBase {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }
}
