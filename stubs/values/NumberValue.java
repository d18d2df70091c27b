// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: a number, possibly null.
package values;

public class NumberValue extends ValueBase {
    public final Double value;

    public NumberValue(Double value) {
        this.value = value;
    }
}
