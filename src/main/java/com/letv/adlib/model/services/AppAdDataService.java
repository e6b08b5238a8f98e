/*
 * Builds an AdReqParam from the app-level SimpleAdReqParams and passes the fetch to the
 * BaseAdService it is given. That service is kept in a field so that destroy() can later close its
 * connection. getArkValue and getCpType use the same branching: any non-null device type is
 * treated as TV, otherwise as mobile, and then the app type and ad-zone string are compared.
 * getArkValue must run before vid is copied, because it can overwrite clientInfo.vid.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.ad.types.PolicyType;
import com.letv.adlib.model.ad.types.ResourceType;
import com.letv.adlib.model.ad.types.TVAdZoneType;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.ClientInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AppAdDataService<E>{
	
	/**
	 * Set on each getAdData call, so destroy() only closes the service from the latest call.
	 */
	private BaseAdService<E> _adDataSvc;
	
	/**
	 * Package the params to AdReqParam objects.
	 * @param simpleParams
	 * @param svc
	 * @return
	 * @throws AdParamsException
	 */
	public ArrayList<E> getAdData(SimpleAdReqParams simpleParams, BaseAdService<E> svc) 
			throws AdParamsException{
		
		// The service is stored before validation, so destroy() can close it even if the params
		// are rejected.
		_adDataSvc = svc;
		
		if(simpleParams.clientInfo == null){
			throw new AdParamsException("Ad Params Invalid.");
		}
		
		AdReqParam reqParam = new AdReqParam();
		// getArkValue runs here, before vid is read below. For pause or preroll zones it sets
		// clientInfo.vid to "1", so that value is what gets copied into reqParam.vid.
		reqParam.ark = getArkValue(simpleParams);
		// Stays null when no branch in getCpType matches, for example with a TV device and a
		// non-poster zone.
		reqParam.ct = getCpType(simpleParams);
		reqParam.n = PolicyType.NoNeed;
		reqParam.res = ResourceType.JSON;//always JSON.
		
		//mandatory
		ClientInfo cInfo = simpleParams.clientInfo;
		reqParam.cuid = cInfo.userUniqueId;
		
		//optional
		if(cInfo.vid != null){
			reqParam.vid = cInfo.vid;
		}
						
		if(simpleParams.apiEndpoint != null){
			reqParam.apiEndpoint = simpleParams.apiEndpoint;
		}
		
		//get ad data.
		return _adDataSvc.getAdData(reqParam);
	}
	
	/**
	 * Returns null when no branch matches, for example with a TV device and any zone other than
	 * poster, or with an app type that is neither LETV_VIDEO nor DAKA.
	 */
	private String getArkValue(SimpleAdReqParams simpleParams){
		String arkVal = null;
		LetvAppsType appType = null;
		String deviceType = null;
		if(simpleParams.clientInfo != null){
			appType = simpleParams.clientInfo.appType;
			deviceType = simpleParams.clientInfo.deviceType;
		}
		String azType = simpleParams.azType;
		
		// Only the presence of deviceType is checked here, not its value.
		if(deviceType != null){
			//TV
			if(TVAdZoneType.POSTER.value().equals(azType)){
				arkVal = "283";
			}
		}else{
			//Mobile
			if(LetvAppsType.LETV_VIDEO.equals(appType)){
				//视频云
				if(LetvVideoAdZoneType.SPLASH_SCREEN.value().equals(azType)){
					arkVal = "299"; //advr_full_screenapp,播放页插屏
				}else if(LetvVideoAdZoneType.FOCUS.value().equals(azType)){
					arkVal = "297";//advr_recommend_tag, 焦点图
				}else if(LetvVideoAdZoneType.BANNER.value().equals(azType)){
					arkVal = "330";//advr_recommend_column_pic，频道页通栏
				}else if(LetvVideoAdZoneType.PAUSE.value().equals(azType) ||
						LetvVideoAdZoneType.PREROLL.value().equals(azType)){
					
					if(simpleParams.clientInfo != null){
						// Album "20" maps to "303", and any other pid gives null, which falls back
						// to "303" below. So both paths currently yield "303".
						arkVal = getArkValByAlbum(simpleParams.clientInfo.pid);
						// This changes the caller's ClientInfo object itself, not a copy.
						simpleParams.clientInfo.vid = "1";
					}
					//默认值
					if(arkVal == null){
						arkVal = "303";//advr_video_pause，暂停广告
					}
				}				
			}else if(LetvAppsType.DAKA.equals(appType)){
				arkVal = null;
			}		
			
		}	
		return arkVal;
	}
	
	/**
	 * Chooses the cue point type from the same device, app and zone rules as getArkValue. Returns
	 * null when nothing matches, including for DAKA.
	 */
	private CuePointType getCpType(SimpleAdReqParams simpleParams){
		
		LetvAppsType appType = null;
		String deviceType = null;
		if(simpleParams.clientInfo != null){
			appType = simpleParams.clientInfo.appType;
			deviceType = simpleParams.clientInfo.deviceType;
		}
		String azType = simpleParams.azType;
		
		CuePointType cpType = null;
		
		if(deviceType != null){
			//TV
			if(TVAdZoneType.POSTER.value().equals(azType)){
				cpType = CuePointType.Page;
			}
		}else{
			//Mobile
			if(LetvAppsType.LETV_VIDEO.equals(appType)){
				//视频云
				if(LetvVideoAdZoneType.FOCUS.value().equals(azType) ||
						LetvVideoAdZoneType.BANNER.value().equals(azType) ||
						LetvVideoAdZoneType.SPLASH_SCREEN.value().equals(azType)){
					cpType = CuePointType.Page;
				}else if(LetvVideoAdZoneType.PREROLL.value().equals(azType)){
					cpType = CuePointType.PreRoll;
				}else if(LetvVideoAdZoneType.PAUSE.value().equals(azType)){
					cpType = CuePointType.Pause;
				}
				
			}
		}	
		return cpType;
	}
	
	/**
	 * Maps an album id to its ark value; null when there is no mapping,
	 * in which case the caller falls back to the default ark 303.
	 * @param albumId
	 * @return
	 */
	private String getArkValByAlbum(String albumId){
		// The map is rebuilt on every call and only holds the single album "20".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("20", "303");
		
		return map.get(albumId);		
	}
	
	/**
	 * This can be called more than once, because the field is cleared after the first call.
	 */
	public void destroy(){
	   //Destroy AdDataSvc
	   if(_adDataSvc != null){
		   _adDataSvc.destroy();
		   _adDataSvc = null; 
	   }		
	}
	
}
