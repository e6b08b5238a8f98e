/*
 * Fetches common ads with AdDataService on a background thread, then sends the list, which may be
 * null, to the given Handler as message.obj.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.services.AdDataService;

import java.util.ArrayList;

public class GetAdDataTask extends AsyncTask<AdReqParam, Void, ArrayList<CommonAdItem>>{

	private Handler _handler;

	public GetAdDataTask(Handler handler){
		this._handler = handler;
	}
	
	@Override
	protected ArrayList<CommonAdItem> doInBackground(AdReqParam... params) {
		// Only the first parameter is used, and at least one must be passed.
		AdReqParam reqParam = params[0]; 
		// A new service is made for each task and never destroyed here. Its own getAdData closes
		// the connection.
		ArrayList<CommonAdItem> adInfo = new AdDataService().getAdData(reqParam);
		return adInfo;
	}
	
    @Override
    protected void onPostExecute(ArrayList<CommonAdItem> adList) {  
    	Log.v("Converted Data", "finished. Ads count: " + (adList == null ? 0 : adList.size()));
    	
    	// The Handler receives a null obj when the fetch or parse failed.
    	Message message = new Message();
    	message.obj = adList;
        _handler.sendMessage(message);
    }   
    

	
}
