/*
 * Fetches TV poster ads on a background thread by pairing AppAdDataService with TVPosterAdService.
 * The list, which may be null, is delivered to the Handler as message.obj.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.AppAdDataService;
import com.letv.adlib.model.services.TVPosterAdService;

import java.util.ArrayList;

public class GetTVPosterAdTask extends AsyncTask<SimpleAdReqParams, Void, ArrayList<PosterAdItem>> {

	private Handler _handler;

	public GetTVPosterAdTask(Handler handler) {
		_handler = handler;
	}
	
	@Override
	protected ArrayList<PosterAdItem> doInBackground(SimpleAdReqParams... params) {
		SimpleAdReqParams reqParam = params[0]; 
		ArrayList<PosterAdItem> adInfo = null;
		try {
			// Poster ads only come back when clientInfo.deviceType is non-null and azType equals
			// the poster zone value. Otherwise ark and the cue point type stay null.
			adInfo = new AppAdDataService<PosterAdItem>().getAdData(reqParam, new TVPosterAdService());
		} catch (AdParamsException e) {
			Log.e("Get Ad Error: ", e.getMessage());
			e.printStackTrace();
		}
		return adInfo;
	}
	
	@Override
    protected void onPostExecute(ArrayList<PosterAdItem> adList) {  		
    	// Unlike the other tasks, this one logs nothing here and posts whatever came back, null
    	// included.
    	Message message = new Message();
    	message.obj = adList;
        _handler.sendMessage(message);

    } 

	

}
