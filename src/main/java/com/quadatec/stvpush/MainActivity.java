/*
 * Shows the main screen and, from a view click handler, starts StvPushService and then reports in
 * the text view that the push service has been started.
 */
package com.quadatec.stvpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadatec.stvpush.service.StvPushService;

public class MainActivity extends Activity {
    private TextView mShow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mShow is only set here, so startPushService must not run before onCreate.
        mShow = (TextView)findViewById(R.id.tv_show);
    }

    public void startPushService(View v) {
        Intent intent = new Intent(this, StvPushService.class);
        startService(intent);
        mShow.setText("推送服务开启");
    }
}
