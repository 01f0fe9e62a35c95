// Stands in for Google Fit's client library (not served): one reading, a value per field.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class DataPoint {
    private final DataType dataType;
    private final Map<Field, Object> values = new HashMap<>();

    public DataPoint(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Object getValue(Field field) {
        return values.get(field);
    }
}
