/*
 * A base HTTP client built with a null Context; its constructor is protected.
 */
package com.obvavel.telephony.roamapp.activity.service;

import com.obvavel.telephony.roamapp.net.HttpApiClient;

public class DefaultService extends HttpApiClient {

    protected DefaultService() {
        super(null);
    }

}
