// Stands in for Google Fit's client library (not served): see Fitness.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;

/**
 * Declares only add and findDataSources, while Google Fit's SensorsApi also offers remove.
 */
public interface SensorsApi {
    PendingResult<Status> add(GoogleApiClient client, SensorRequest request, OnDataPointListener listener);

    PendingResult<DataSourcesResult> findDataSources(GoogleApiClient client, DataSourcesRequest request);
}
