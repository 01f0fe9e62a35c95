// Stands in for Google Fit's client library (not served): a live sensor subscription.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {
    public final DataSource dataSource;
    public final DataType dataType;
    public final long samplingRateMicros;

    private SensorRequest(Builder b) {
        dataSource = b.dataSource;
        dataType = b.dataType;
        samplingRateMicros = b.samplingRateMicros;
    }

    public static final class Builder {
        private DataSource dataSource;
        private DataType dataType;
        private long samplingRateMicros;

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setSamplingRate(long interval, TimeUnit unit) {
            samplingRateMicros = unit.toMicros(interval);
            return this;
        }

        /**
         * build checks nothing, so the source and the type may both stay null, while Google Fit's
         * builder requires one of them.
         */
        public SensorRequest build() {
            return new SensorRequest(this);
        }
    }
}
