// Stands in for Google Fit's client library (not served): which data sources to look for.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

public final class DataSourcesRequest {
    public final DataType[] dataTypes;
    public final int[] dataSourceTypes;

    private DataSourcesRequest(Builder b) {
        dataTypes = b.dataTypes;
        dataSourceTypes = b.dataSourceTypes;
    }

    public static final class Builder {
        private DataType[] dataTypes = new DataType[0];
        private int[] dataSourceTypes = new int[0];

        public Builder setDataTypes(DataType... dataTypes) {
            this.dataTypes = dataTypes;
            return this;
        }

        public Builder setDataSourceTypes(int... dataSourceTypes) {
            this.dataSourceTypes = dataSourceTypes;
            return this;
        }

        /**
         * build checks nothing, so a request with no data types is accepted, unlike Google Fit's
         * builder, which requires one.
         */
        public DataSourcesRequest build() {
            return new DataSourcesRequest(this);
        }
    }
}
