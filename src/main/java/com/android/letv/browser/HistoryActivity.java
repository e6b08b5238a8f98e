/*
 * Hosts the history screen and returns the user's choice to the caller through the activity
 * result. A picked browsing entry comes back as REVIEWCODE with its url, and a picked video as
 * VIDEOCODE with url, part, current time and total time; leaving with Back or the title sets NONE
 * (0). A browsing entry equal to a fixed host is not returned but opens either the external-app
 * path or LiveTvActivity, depending on the publish channel.
 */
package com.android.letv.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.letv.browser.liveTV.LiveTvActivity;
import com.android.letv.browser.versionManage.VersionConfigue;

public class HistoryActivity extends Activity implements ReviewHistory.ILoadHistory,PlayHistoryView.IPlayHistory{
    private static int NONE = 0;
    /**
     * Result codes 2 and 3, derived from NONE = 0.
     */
    public static int REVIEWCODE = NONE + 2;
    public static int VIDEOCODE = NONE + 3;
    private Controller mController;
    private HistoryView mHistory;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        mHistory = new HistoryView(this);
        setContentView(mHistory);
    }
    public void setNoDataResult() {
        setResult(NONE);
    }
    public void finish(){
        super.finish();
    }
    @Override
    public void getPlayData(String url, int currPart, int currPos,int totalTime) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("part", currPart);
        intent.putExtra("currenttime", currPos);
        intent.putExtra("totaltime", totalTime);
        setResult(VIDEOCODE, intent);
        finish();        
    }
    @Override
    public void getHistoryData(String url) {
        if("zhibo.ifacetv.com".equals(url)) {
            String mPublishChanel = null;
            try {
                mPublishChanel = VersionConfigue.getPublishChanel();
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
            }
            // A failed channel lookup leaves the channel null, which falls through to
            // LiveTvActivity.
            if(mPublishChanel != null
                    && "DIANSHIJIA_LETV".equals(mPublishChanel)) {
                Dianshijia.getDianshijiaInstance().startDianshijiaLetv(this);
            } else {
                Intent intent = new Intent(this,LiveTvActivity.class);
                startActivity(intent);
            }
        } else {
            // Ordinary entries are only returned here; the finish call below closes the screen in
            // both branches.
            Intent intent = new Intent();
            intent.putExtra("url", url);
            setResult(REVIEWCODE, intent);
        }
        finish();
    }
   
}
