/*
 * Turns a parsed VAST document into a list of common ad items. It plugs CommonDataConverter into
 * the request and parse flow of BaseAdService.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.converters.CommonDataConverter;
import com.letv.adlib.model.ad.vast.VASTInfo;

import java.util.ArrayList;

public class AdDataService extends BaseAdService<CommonAdItem>{

	/**
	 * Get Common Ad data from VASTInfo
	 */
	@Override
	ArrayList<CommonAdItem> convertAdData(VASTInfo vast) {
		return CommonDataConverter.convert(vast);
	}
	

}
