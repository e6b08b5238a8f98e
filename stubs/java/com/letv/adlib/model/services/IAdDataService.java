/*
 * Stand-in for the ad data service interface (IAdDataService), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.services;

import java.util.ArrayList;

import com.letv.adlib.model.request.AdReqParam;

public interface IAdDataService<E> {
    ArrayList<E> getAdData(AdReqParam reqParam);

    void destroy();
}
