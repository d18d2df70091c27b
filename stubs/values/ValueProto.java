// Stand-in for the value types of an analytics library's internal script runtime, which the served jars
// carry only under obfuscated names: the stored form of a value. Absent fields read as the proto defaults.
package values;

import java.util.Collections;
import java.util.List;

public class ValueProto {
    private final int typeNumber;
    private final String stringValue;
    private final Double numberValue;
    private final Boolean booleanValue;
    private final List<ValueProto> listValues;
    private final String structName;

    public ValueProto(int typeNumber, String stringValue, Double numberValue, Boolean booleanValue,
                      List<ValueProto> listValues, String structName) {
        this.typeNumber = typeNumber;
        this.stringValue = stringValue;
        this.numberValue = numberValue;
        this.booleanValue = booleanValue;
        this.listValues = listValues;
        this.structName = structName;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public boolean hasStringValue() {
        return stringValue != null;
    }

    public String getStringValue() {
        return stringValue != null ? stringValue : "";
    }

    public boolean hasNumberValue() {
        return numberValue != null;
    }

    public double getNumberValue() {
        return numberValue != null ? numberValue : 0.0;
    }

    public boolean hasBooleanValue() {
        return booleanValue != null;
    }

    public boolean getBooleanValue() {
        return booleanValue != null && booleanValue;
    }

    public List<ValueProto> getListValuesList() {
        return listValues != null ? listValues : Collections.<ValueProto>emptyList();
    }

    public String getStructName() {
        return structName != null ? structName : "";
    }
}
