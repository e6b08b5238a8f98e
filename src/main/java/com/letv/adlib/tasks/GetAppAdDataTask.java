/*
 * Runs AppAdDataService with an AdDataService on a background thread to turn SimpleAdReqParams
 * into common ad items. The result is passed to the Handler as message.obj.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.AdDataService;
import com.letv.adlib.model.services.AppAdDataService;

import java.util.ArrayList;

public class GetAppAdDataTask extends AsyncTask<SimpleAdReqParams, Void, ArrayList<CommonAdItem>>{

	private Handler _handler;

	public GetAppAdDataTask(Handler handler){
		this._handler = handler;
	}
	
	@Override
	protected ArrayList<CommonAdItem> doInBackground(SimpleAdReqParams... params) {
		SimpleAdReqParams reqParam = params[0]; 
		ArrayList<CommonAdItem> adInfo = null;
		try {
			// AdParamsException is thrown when clientInfo is null. It is logged here and the task
			// delivers null.
			adInfo = new AppAdDataService<CommonAdItem>().getAdData(reqParam, new AdDataService());
		} catch (AdParamsException e) {
			Log.e("Get Ad Error: ", e.getMessage());
			e.printStackTrace();
		}
		return adInfo;
	}
	
    @Override
    protected void onPostExecute(ArrayList<CommonAdItem> adList) {  
    	// A null list is logged as a count of 0, so the log call never throws.
    	Log.v("Converted Data", "finished. Ads count: " + (adList == null ? 0 : adList.size()));
    	
    	Message message = new Message();
    	message.obj = adList;
        // The Handler gets null on invalid params, network failure or parse failure, and cannot
        // tell these cases apart.
        _handler.sendMessage(message);
    }

	
}
