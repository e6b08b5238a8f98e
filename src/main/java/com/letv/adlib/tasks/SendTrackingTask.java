/*
 * Sends one tracking request for each impression URL of an ad item. For URLs on the ark tracking
 * host, it first attaches extra fields, a checksum and URL-encoded data. The work runs off the
 * main thread, and the result string is only logged.
 */
package com.letv.adlib.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.request.TrackingReqArkInfo;
import com.letv.adlib.model.request.TrackingReqParam;
import com.letv.adlib.model.services.AdTrackingService;
import com.letv.adlib.model.utils.TrackingVerifyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendTrackingTask extends AsyncTask<CommonAdItem, Void, String>{
	
	//Members
	private Activity _activity;
	
	public SendTrackingTask(Activity activity){
		_activity = activity;
	}

	@Override
	protected String doInBackground(CommonAdItem... params) {
		CommonAdItem adItem = params[0];
		
		// Only the first ad item is used. A null ImpressionUrls list, or a null URL in it, throws.
		for (int i = 0, imprCount = adItem.ImpressionUrls.size(); i < imprCount; i++) {
			
			TrackingReqParam tParam = new TrackingReqParam();
			tParam.trackingURL = adItem.ImpressionUrls.get(i);
			AdExtraInfo extraInfo = adItem.extraInfo;
			
			// Other URLs are sent with arkInfo left unset.
			if(tParam.trackingURL.contains("ark.letv.com/t") == true){
				TrackingReqArkInfo arkInfo = new TrackingReqArkInfo();
				tParam.arkInfo = arkInfo;
				arkInfo.rt = "1";
				arkInfo.oid = extraInfo.order_item_id;
				arkInfo.im = "1";
				arkInfo.cuid = "mac_addr";
				arkInfo.t = getTrackingTimpStamp();
				arkInfo.data = getTrackingData(adItem, extraInfo);
				// The checksum is computed over the raw data before it is URL-encoded on the next
				// lines, so the order of these steps matters.
				arkInfo.s = TrackingVerifyUtil.genCRCStr(arkInfo);

				try {
					// If encoding fails, data keeps its unencoded value.
					arkInfo.data = URLEncoder.encode(arkInfo.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
			
			//send tracking
			AdTrackingService.sendTracking(tParam);

		}
		return "";
	}
	
	/**
	 * Tracking Timestamp.
	 * @return
	 */
	private String getTrackingTimpStamp(){
		return "1380529981";
	}
	
	/**
	 * Tracking Data.
	 * @param adItem
	 * @param extraInfo
	 * @return
	 */
	private String getTrackingData(CommonAdItem adItem, AdExtraInfo extraInfo){
		String pid = extraInfo.adzone_id;
		String area = extraInfo.area_id;
		String ark = "283";
		String uuid = "uuu";
		String orderID = extraInfo.order_id;
		String vid = "";
		String aid = "";
		String cid = "";
		
		return pid + "," +
				area + "," +
				ark + "," +
				uuid + "," +
				orderID + "," +
				vid + "," +
				aid + "," +
				cid;
	}
	
    @Override
    protected void onPostExecute(String result) {  
    	// The result is always the empty string returned above.
    	Log.v("tracking finished.", result);
    }   

}
