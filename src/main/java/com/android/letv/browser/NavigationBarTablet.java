/*
 * Holds the address field of the title bar and loads what the user types into it. A Go or Done
 * action from the keyboard, or the release of an Enter key, calls submit, which trims the text,
 * turns it into an address or a search address with UrlUtils.smartUrlFilter, loads it in the
 * controller's current tab and moves focus to the page. setDisplayUrl writes the tab's address
 * into the field only while the field lacks focus. Until setController has been called, submit
 * does nothing and returns false.
 */
package com.android.letv.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The title bar's address row: the field where an address or words are typed. */
public class NavigationBarTablet extends LinearLayout {

    private EditText mUrlInput;
    private Controller mController;
    /** True while the user looks at the download screen; a finished or failed download clears it. */
    private boolean mUserDownloadNotificationStatus;

    public NavigationBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUrlInput = (EditText) findViewById(R.id.url_input);
        mUrlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    return submit();
                }
                return false;
            }
        });
        mUrlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // Enter events other than the release are consumed without loading. The
                    // release returns whatever submit returns, so an empty field leaves the event
                    // unhandled.
                    return event.getAction() != KeyEvent.ACTION_UP || submit();
                }
                return false;
            }
        });
    }

    void setController(Controller controller) {
        mController = controller;
    }

    public void setUserDownloadNotificationStauts(boolean status) {
        mUserDownloadNotificationStatus = status;
    }

    /** Shows the address of the page that the current tab loads. */
    void setDisplayUrl(String url) {
        // Skipped while focused so that a page event does not overwrite text being typed; a null
        // url clears the field.
        if (!mUrlInput.hasFocus()) {
            mUrlInput.setText(url == null ? "" : url);
        }
    }

    private boolean submit() {
        String text = mUrlInput.getText().toString().trim();
        // Returning false leaves the key or editor action unconsumed.
        if (text.length() == 0 || mController == null) {
            return false;
        }
        // With true, words that are not an address, such as "news today", become the search
        // address followed by the encoded words.
        String url = UrlUtils.smartUrlFilter(text, true);
        mController.loadUrl(mController.getCurrentTab(), url);
        // Moving focus off the field also lets later setDisplayUrl calls show the new page's
        // address.
        mController.getCurrentTopWebView().requestFocus();
        return true;
    }
}
