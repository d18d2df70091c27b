// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: the common base, with the null, unset and null-object markers.
package values;

public abstract class ValueBase {
    public static final ValueBase NULL_VALUE = new Marker("null");
    public static final ValueBase UNSET_VALUE = new Marker("unset");
    public static final ValueBase NULL_OBJECT = new Marker("null object");

    private static final class Marker extends ValueBase {
        private final String name;

        Marker(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
