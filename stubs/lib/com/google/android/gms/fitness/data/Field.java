// Stands in for Google Fit's client library (not served): a named field of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public final String name;

    public Field(String name) {
        this.name = name;
    }
}
