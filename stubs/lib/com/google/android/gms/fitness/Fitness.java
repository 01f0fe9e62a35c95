// Stands in for Google Fit's client library (com.google.android.gms:play-services-fitness, not
// served; the Fitness service itself is shut down): the Sensors API that HomeActivity names. Its
// client never connects, and each call answers that the API is not connected.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class Fitness {
    private static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Fitness service not available");

    public static final Api<Api.ApiOptions.NoOptions> SENSORS_API = new Api<>("Fitness.SENSORS_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(android.content.Context context, android.os.Looper looper,
                        com.google.android.gms.common.internal.ClientSettings settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    // A client with no service behind it: every query answers false/null.
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class},
                            (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null);
                }
            }, new Api.ClientKey<>());

    public static final SensorsApi SensorsApi = new SensorsApi() {
        @Override
        public PendingResult<Status> add(GoogleApiClient client, SensorRequest request, OnDataPointListener listener) {
            return PendingResults.immediatePendingResult(NOT_CONNECTED);
        }

        @Override
        public PendingResult<DataSourcesResult> findDataSources(GoogleApiClient client, DataSourcesRequest request) {
            return PendingResults.immediatePendingResult(new DataSourcesResult(new ArrayList<>(), NOT_CONNECTED));
        }
    };
}
