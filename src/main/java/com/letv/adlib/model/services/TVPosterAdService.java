/*
 * Uses TVPosterConverter to turn the parsed VAST document into TV poster items within the
 * BaseAdService fetch flow.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.ad.converters.TVPosterConverter;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.vast.VASTInfo;

import java.util.ArrayList;

/**
 * TV Poster Ad Service
 *
 */
public class TVPosterAdService extends BaseAdService<PosterAdItem>{

	@Override
	ArrayList<PosterAdItem> convertAdData(VASTInfo vast) {
		return TVPosterConverter.convert(vast);
	}


}
