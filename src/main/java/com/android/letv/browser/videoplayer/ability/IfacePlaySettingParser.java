/*
 * Downloads a list of play settings in the background, turns its data array into
 * IfacePlaySettingItem objects and passes the array to the Controller on the UI thread. The
 * controller receives null when the request fails, the status is not 200, the reply has no data
 * key or the JSON is malformed.
 */
package com.android.letv.browser.videoplayer.ability;

import android.os.AsyncTask;

import com.android.letv.browser.Controller;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IfacePlaySettingParser extends AsyncTask<Void, Void, Void> {

	private static final String REQUEST_URL = "http://browser.example/api/v2/tv/playurl/item?browser_type=1";
	private IfacePlaySettingItem[] mPlaysettings;
	private String mResult;
	private Controller mController;
	
	public IfacePlaySettingParser(Controller controller) {
		mController = controller;
	}

	protected Void doInBackground(Void... params) {
		if (!isCancelled()) {
			HttpGet httpRequest = new HttpGet(REQUEST_URL);
			HttpClient httpclient = new DefaultHttpClient();

			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections whether or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Runs even after cancellation; with no result it leaves mPlaysettings null.
		parseResponseJson();
		return null;
	}

	protected void onPostExecute(Void result) {
		mController.setPlaySetting(mPlaysettings);
		super.onPostExecute(result);
	}
	
	private void parseResponseJson() {
		try {
			if (mResult != null) {
				JSONObject jsonObj = new JSONObject(mResult);
				if (jsonObj.has("data")) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					if (jsonArray != null) {
						mPlaysettings = new IfacePlaySettingItem[jsonArray.length()];
						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							IfacePlaySettingItem item = new IfacePlaySettingItem();
							if (json.has("name")) {
								item.setName(json.getString("name"));
							}
							if (json.has("status")) {
								String state = json.getString("status");
								// Only the exact string 2 counts as enabled. An item without a
								// status key keeps its default state.
								if ("2".equals(state)) {
									item.setState(true);
								} else {
									item.setState(false);
								}
							}
							if (json.has("url")) {
								// The url field is stored through setAreaName.
								item.setAreaName(json.getString("url"));
							}
							if (json.has("user_agent")) {
								item.setUA(json.getString("user_agent"));
							}
							if (json.has("visit_user_agent")) {
								item.setVisitUA(json.getString("visit_user_agent"));
							}
							mPlaysettings[i] = item;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure discards every item, including those already built.
			mPlaysettings = null;
		}
	}
}
