/*
 * Auto-complete search box whose drop-down rows come from a Baidu suggestion task. The task
 * reports the row count and the adapter through onGetItemCount and onGetAdapter. D-pad up and down
 * then move a highlighted row index, which is pushed into that adapter. Releasing Enter or D-pad
 * center while the drop-down shows sends the adapter's current item text to the Controller as a
 * Baidu search and closes the list. Back first hides the soft keyboard and then closes the list;
 * with no list showing, Back asks the Controller to go back a page or quit.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.android.internal.R;
import com.android.letv.browser.Controller;

/**
 * This is an custom auto Complete text view
 */
public class CustomHomePageInput extends AutoCompleteTextView
        implements AdapterView.OnItemClickListener, BaiduSearchTask.BaiduTaskListener{
    /**
     * Null when the input method service is unavailable, in which case hideIME does nothing.
     */
    private InputMethodManager mInputManager;
    private BaiduSearchTask.SuggestAdater mAdapter;
    private Controller mUiController;
    private Rect mPopupPadding;
    private View mContainer;

    /**
     * True after Back has hidden the keyboard. Any text change clears it, so the next Back hides
     * the keyboard again before it closes the list.
     */
    private boolean mInputHided = false;
    /**
     * Row count last reported by the suggestion task; it is the upper bound for D-pad down
     * navigation.
     */
    private int mItemCount = 0;
    /**
     * Highlighted drop-down row, where -1 means none; values run from -1 to mItemCount - 1.
     */
    private int mDropdownPosition = -1;

    public CustomHomePageInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupWindow,
                android.R.attr.autoCompleteTextViewStyle, 0);
        mInputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // index 0 of the PopupWindow styleable is the popup background
        Drawable popup = a.getDrawable(0);
        a.recycle();
        // Suggestions are requested from the first typed character.
        setThreshold(1);
        mPopupPadding = new Rect();
        // The popup background padding is kept so setupDropDown can widen and shift the drop-down
        // to cover it.
        popup.getPadding(mPopupPadding);

        setSelectAllOnFocus(true);
        setOnItemClickListener(this);
    }

    public void setController(Controller controller) {
        mUiController = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // do nothing
    }

    public void hideIME() {
        if(mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(getWindowToken(), 0);
            // The flag is set only when a hide request was actually made, so the two-step Back in
            // onKeyPreIme depends on a non-null input manager.
            mInputHided = true;
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Both arrow branches fall through to super.dispatchKeyEvent, so the framework's own list
        // handling still receives the key.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Example with 3 rows: from -1, presses give 0, 1, 2, and further presses are
                // ignored because 2 + 1 is not below 3.
                if(mDropdownPosition + 1 < mItemCount && mAdapter != null) {
                    mDropdownPosition += 1;
                    mAdapter.setSelectPostion(mDropdownPosition);
                }
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Stops at -1: from 0, one press gives -1, and the next press fails the check
                // because -1 + 1 is 0.
                if(mDropdownPosition + 1 > 0 && mAdapter != null) {
                    mDropdownPosition -= 1;
                    mAdapter.setSelectPostion(mDropdownPosition);
                }
            }
        }else if(event.getAction() == KeyEvent.ACTION_UP) {
            // handle the select event
            if(isPopupShowing()) {
                if(keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if(mAdapter != null) {
                        // Text of the row the adapter marks as selected, set through
                        // setSelectPostion above.
                        String content = mAdapter.getItemText();
                        if(mUiController != null) {
                            mUiController.handleBaiduSearch(content);
                            dismissDropDown();
                            // The key is consumed only when both the adapter and the controller
                            // exist; otherwise it reaches the framework.
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(isPopupShowing()) {
            // Acts on key release. With the keyboard up, two presses are needed: the first hides
            // the keyboard, the second closes the drop-down.
            if(keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                if(mInputHided) {
                    dismissDropDown();
                }else {
                    hideIME();
                }
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        // New text means the keyboard is in use again, so the next Back must hide it first.
        mInputHided = false;
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached only when onKeyPreIme did not consume Back, which happens when no drop-down is
        // showing.
        if(isPopupShowing() == false && keyCode == KeyEvent.KEYCODE_BACK) {
            if(mUiController != null) {
                mUiController.goBackOnePageOrQuit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showDropDown() {
        try{
            // Exceptions thrown while showing the popup are printed and swallowed, so callers see
            // none.
            super.showDropDown();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissDropDown() {
    	super.dismissDropDown();
    }

    public void setContainer(View container) {
        mContainer = container;
    }

    /**
     * Sends the text straight to the Controller's Baidu search without touching the drop-down;
     * nothing happens before setController is called.
     */
    public void handlerSearch(String content) {
        if(mUiController != null) {
            mUiController.handleBaiduSearch(content);
        }
    }

    private void setupDropDown() {
        // Falls back to this view's own width when no container was set.
        int containerWidth = mContainer != null ? mContainer.getWidth() : getWidth();
        // Example: a 600 px container with 10 px of left and right popup padding gives a 620 px
        // drop-down.
        int width = containerWidth + mPopupPadding.left + mPopupPadding.right;
        if (width != getDropDownWidth()) {
            setDropDownWidth(width);
        }

        // Align the drop down horizontally with this view
        int x = getLeft();

        // Example: getLeft of 40 and left padding of 10 give x = 50, so the offset becomes -50.
        x += mPopupPadding.left;

        // Compares against the negated current offset, so the setter runs only when the value
        // differs.
        if (x != -getDropDownHorizontalOffset()) {
            setDropDownHorizontalOffset(-x);
        }
    }

    @Override
    public void onGetItemCount(int count) {
        // Suggestion-task callback; the count bounds D-pad navigation in dispatchKeyEvent.
        mItemCount = count;
    }

    @Override
    public void onGetAdapter(BaiduSearchTask.SuggestAdater adapter) {
        // Adapter that receives selection changes and supplies the text searched on Enter.
        mAdapter = adapter;
    }

    /**
     * After this call, the next D-pad down highlights row 0.
     */
    public void resetDropPosition() {
        // reset the selection item
        mDropdownPosition = -1;
    }
}
