/*
 * Shows a list of video format names and reports the matching entry of a parallel code array when
 * a row is clicked. setData fills the list: it stores both arrays, finds the index of the current
 * format and passes that index to the adapter and the list. Key events reach the list only through
 * formartListDispatchKeyEvent. Each selection change recolours the rows through the adapter and
 * then notifies the listener.
 */
package com.android.letv.browser.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class FormatListView extends RelativeLayout {
	private Context mContext;
	private ListView mFormatView;
	private MyAdapter mAdapter;
	private String[] mFormatList;
	private String[] mFormatCodeList;
	private OnFormatSelectedListener mListener;
	
	public FormatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.format_list, null);
		addView(view);
		mFormatView = (ListView)view.findViewById(R.id.mFormatList);
		mFormatView.setSelector(mContext.getResources().getDrawable(R.drawable.focus_coner));
		mAdapter = new MyAdapter();
		mFormatView.setAdapter(mAdapter);
		mFormatView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are mapped by position into the code array, so formatCodeList must have
				// at least as many entries as formatList.
				mListener.onFormatChanged(mFormatCodeList[position]);
			}
		});

		mFormatView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(mAdapter!=null){
					// Records the highlighted row so getView paints it white. The listener is told
					// only that the selection moved, not which code is now selected.
					mAdapter.setSelection(position);
					mListener.onFormatSelected();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	public void setOnFormatSelectedListener(OnFormatSelectedListener listener) {
		mListener = listener;
	}
	
	public void formartListDispatchKeyEvent(KeyEvent event) {
		mFormatView.dispatchKeyEvent(event);
	}
	
	public void setData(String[] formatList, String[] formatCodeList, String currentFormat) {
		mFormatList = formatList;
		mFormatCodeList = formatCodeList;
		mFormatView.requestFocusFromTouch();
		// Defaults to the first row when no code matches. If a code appears twice, the later index
		// wins because the loop does not stop early.
		int pos = 0;
		for(int i=0; i<formatCodeList.length;i++){
			if(formatCodeList[i].equals(currentFormat)){
				pos = i;
			}
		}
		mAdapter.setCurrentFormatPos(pos);
		mFormatView.setSelection(pos);
	}
	
	class MyAdapter extends BaseAdapter {
		/**
		 * Both indices start at -1, so no row is highlighted or marked current until a selection
		 * happens or setData runs.
		 */
		private int mSelection = -1;
		private int mCurrentPos = -1;

		@Override
		public int getCount() {
			return mFormatList == null ? 0 : mFormatList.length;
		}
		
		public void setSelection(int position){
			mSelection = position;
			notifyDataSetChanged();
		}
		
		public void setCurrentFormatPos(int pos) {
			mCurrentPos = pos;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.format_item, null);
			View focus = view.findViewById(R.id.focus);
			TextView text = (TextView)view.findViewById(R.id.mformat);
			text.setText(mFormatList[position]);
			// Selection takes priority: a row that is both selected and current is shown white,
			// not in the blue current colour.
			if(position==mSelection){
				text.setTextColor(0xFFFFFFFF);
			} else if(position==mCurrentPos){
				text.setTextColor(Color.parseColor("#2b70ce"));
			} else {
				text.setTextColor(Color.parseColor("#66ffffff"));
			}
			return view;
		}
	}

	interface OnFormatSelectedListener{
		void onFormatChanged(String formatCode);
		void onFormatSelected();
	}
}
