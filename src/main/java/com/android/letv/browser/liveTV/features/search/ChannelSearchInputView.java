/*
 * An on-screen search keyboard: 37 keys labelled from a string array, plus clear and backspace
 * buttons, edit a query held in a StringBuilder that is copied into an EditText after each edit.
 * Every text change of the EditText runs keySearch on the ChannelSearchView given to
 * setChannelSearchView; an exception is printed, not rethrown. Focus links between keys are set in
 * code on top of the layout, and every key and both buttons scale up on focus and back down on
 * blur. Two methods report whether focus is on one of a fixed set of edge keys.
 */
package com.android.letv.browser.liveTV.features.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.uikit.animator.AnimationUtils;

/**
 * @ClassName: ChannelSearchInputView
 * @Description: 输入法键盘
 */
public class ChannelSearchInputView extends FrameLayout {

    private EditText mEdit;
    private View mKey_CCTV;
    private View mKey_A;
    private View mKey_F;
    private View mKey_K;
    private View mKey_P;
    private View mKey_U;
    private View mKey_Z;
    private View mKey_5;
    private View mKey_0;
    private View mKey_9;
    private View mKey_4;
    private View mKey_Y;
    private View mKey_T;
    private View mKey_O;
    private View mKey_J;
    private View mKey_E;
    private ImageView mEmpty;
    private ImageView mDelete;
    private ChannelSearchView mChannelSearchView;

    /**
     * The EditText is always rewritten from this buffer; text that reaches the EditText by other
     * means is not copied back into it.
     */
    private StringBuilder mStrSearch = new StringBuilder();

    public ChannelSearchInputView(Context context) {
        this(context, null);
    }

    public ChannelSearchInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelSearchInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.livetv_view_search_input, this);
        initView();
    }

    private void initView() {
        //0
        mKey_CCTV = findViewById(R.id.liveTV_search_key_CCTV);
        mKey_A = findViewById(R.id.liveTV_search_key_A);
        mKey_F = findViewById(R.id.liveTV_search_key_F);
        mKey_K = findViewById(R.id.liveTV_search_key_K);
        mKey_P = findViewById(R.id.liveTV_search_key_P);
        mKey_U = findViewById(R.id.liveTV_search_key_U);
        mKey_Z = findViewById(R.id.liveTV_search_key_Z);
        mKey_5 = findViewById(R.id.liveTV_search_key_5);
        mKey_0 = findViewById(R.id.liveTV_search_key_0);
        //1
        mKey_E = findViewById(R.id.liveTV_search_key_E);
        mKey_J = findViewById(R.id.liveTV_search_key_J);
        mKey_O = findViewById(R.id.liveTV_search_key_O);
        mKey_T = findViewById(R.id.liveTV_search_key_T);
        mKey_Y = findViewById(R.id.liveTV_search_key_Y);
        mKey_4 = findViewById(R.id.liveTV_search_key_4);
        mKey_9 = findViewById(R.id.liveTV_search_key_9);
        mEmpty = (ImageView) findViewById(R.id.liveTV_search_empty);
        mDelete = (ImageView) findViewById(R.id.liveTV_search_delete);
        mEdit = (EditText) findViewById(R.id.liveTV_search_edit);
        // The label array must have at least 37 entries in the same order as the id list, since
        // item i is labelled itemNames[i]; a shorter array throws when labelling.
        final String[] itemNames = getResources().getStringArray(R.array.livetv_search_input_items_name);
        // 37 ids in this order: CCTV at index 0, A to Z at 1 to 26, 1 to 9 at 27 to 35, and 0 at
        // 36.
        int[] itemIds = new int[]{
                R.id.liveTV_search_key_CCTV,
                R.id.liveTV_search_key_A,
                R.id.liveTV_search_key_B,
                R.id.liveTV_search_key_C,
                R.id.liveTV_search_key_D,
                R.id.liveTV_search_key_E,
                R.id.liveTV_search_key_F,
                R.id.liveTV_search_key_G,
                R.id.liveTV_search_key_H,
                R.id.liveTV_search_key_I,
                R.id.liveTV_search_key_J,
                R.id.liveTV_search_key_K,
                R.id.liveTV_search_key_L,
                R.id.liveTV_search_key_M,
                R.id.liveTV_search_key_N,
                R.id.liveTV_search_key_O,
                R.id.liveTV_search_key_P,
                R.id.liveTV_search_key_Q,
                R.id.liveTV_search_key_R,
                R.id.liveTV_search_key_S,
                R.id.liveTV_search_key_T,
                R.id.liveTV_search_key_U,
                R.id.liveTV_search_key_V,
                R.id.liveTV_search_key_W,
                R.id.liveTV_search_key_X,
                R.id.liveTV_search_key_Y,
                R.id.liveTV_search_key_Z,
                R.id.liveTV_search_key_1,
                R.id.liveTV_search_key_2,
                R.id.liveTV_search_key_3,
                R.id.liveTV_search_key_4,
                R.id.liveTV_search_key_5,
                R.id.liveTV_search_key_6,
                R.id.liveTV_search_key_7,
                R.id.liveTV_search_key_8,
                R.id.liveTV_search_key_9,
                R.id.liveTV_search_key_0
        };
        // Up from the CCTV key points back to itself, so the key press stays there; right moves to
        // the clear button.
        mKey_CCTV.setNextFocusDownId(R.id.liveTV_search_key_A);
        mKey_CCTV.setNextFocusUpId(R.id.liveTV_search_key_CCTV);
        mKey_CCTV.setNextFocusRightId(R.id.liveTV_search_empty);

        // Up from the clear and backspace buttons stays in place. The two buttons link to each
        // other across, and left from clear goes back to the CCTV key.
        mEmpty.setNextFocusUpId(R.id.liveTV_search_empty);
        mEmpty.setNextFocusRightId(R.id.liveTV_search_delete);
        mEmpty.setNextFocusLeftId(R.id.liveTV_search_key_CCTV);
        mDelete.setNextFocusUpId(R.id.liveTV_search_delete);
        mDelete.setNextFocusLeftId(R.id.liveTV_search_empty);

        // The 0 key, last in the id list, points right and down at itself, so focus stops there.
        mKey_0.setNextFocusRightId(R.id.liveTV_search_key_0);
        mKey_0.setNextFocusDownId(R.id.liveTV_search_key_0);

        // 存在左键规范的键位设定
        initFocusDirection(itemIds);

        //绑定事件
        for (int i = 0; i < itemIds.length; i++) {
            // Each id must resolve to a TextView, or this cast fails.
            TextView key = (TextView) findViewById(itemIds[i]);
            key.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AnimationUtils.enlargeAnim(v);
                    } else {
                        AnimationUtils.reduceAnim(v);
                    }
                }
            });
            key.setText(itemNames[i]);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends the key's current label, then rewrites the whole field. Example:
                    // buffer "A", click B gives "AB", and setText fires the watcher with "AB". A
                    // label with several characters adds all of them at once.
                    mStrSearch.append(key.getText());
                    mEdit.setText(mStrSearch.toString());
                }
            });
        }

        mEmpty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties the buffer; the setText call makes the watcher report an empty query.
                mStrSearch.delete(0, mStrSearch.toString().length());
                mEdit.setText("");
            }
        });

        mEmpty.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The icon switches between its focused and normal drawables together with the
                    // scale animation; the backspace button below does the same.
                    mEmpty.setImageDrawable(getResources().getDrawable(R.drawable.livetv_ic_search_input_empty_focus));
                    AnimationUtils.enlargeAnim(v);
                } else {
                    mEmpty.setImageDrawable(getResources().getDrawable(R.drawable.livetv_ic_search_input_empty));
                    AnimationUtils.reduceAnim(v);
                }
            }
        });

        mDelete.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mDelete.setImageDrawable(getResources().getDrawable(R.drawable.livetv_ic_search_input_delete_focus));
                    AnimationUtils.enlargeAnim(v);
                } else {
                    mDelete.setImageDrawable(getResources().getDrawable(R.drawable.livetv_ic_search_input_delete));
                    AnimationUtils.reduceAnim(v);
                }
            }
        });

        mDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当前字符串内容
                String mTempStr = mStrSearch.toString();
                // 不为空
                if (mTempStr.length() >= 1) {
                    // Removes only the final character, so "AB" becomes "A". With an empty buffer
                    // nothing changes and no search runs. A multi-character label needs one press
                    // per character to remove.
                    mStrSearch.delete(mTempStr.length() - 1, mTempStr.length());
                    // 设置编辑框文本内容
                    mEdit.setText(mStrSearch.toString());
                }
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until setChannelSearchView has been called the field is null; the resulting
                // exception is caught and printed, so text entered before then triggers no search.
                try {
                    mChannelSearchView.keySearch(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化防呆码，去除没左键的地方
     */
    private void initFocusDirection(int[] itemIds) {
        // 按键分为7组，每组五个
        for (int i = 0; i < 7; i++) {
            // Groups start at index 0, 5, … 30. In each group the key at index+2 gets left focus
            // to the key at index+1: in group 0, B goes left to A, and in group 6, key 6 goes left
            // to key 5.
            int index = i * 5;
            for (int j = index; j < (index + 4); j++) {
                View view = findViewById(itemIds[index + 2]);
                view.setNextFocusLeftId(itemIds[index + 1]);
            }
        }
    }

    /**
     * 设置搜索结果视图
     */
    public void setChannelSearchView(ChannelSearchView view) {
        // Must be set before typing; the watcher reads this field on every text change.
        mChannelSearchView = view;
    }

    /**
     * 判断焦点是否在键盘的左边一列
     */
    public boolean isFocusOnTheLeftSide() {
        // True when any of these nine keys has focus.
        return mKey_CCTV.isFocused() || mKey_A.isFocused()
                || mKey_F.isFocused() || mKey_K.isFocused()
                || mKey_P.isFocused() || mKey_U.isFocused()
                || mKey_Z.isFocused() || mKey_5.isFocused()
                || mKey_0.isFocused();
    }

    /**
     * 判断焦点是否在键盘的右边一列
     */
    public boolean isFocusOnTheRightSide() {
        // Checks backspace and seven keys; the clear button is in neither this check nor the
        // left-side one.
        return mDelete.isFocused() || mKey_E.isFocused() || mKey_J.isFocused() || mKey_O.isFocused() || mKey_T.isFocused() || mKey_Y.isFocused()
                || mKey_4.isFocused() || mKey_9.isFocused();
    }
}
