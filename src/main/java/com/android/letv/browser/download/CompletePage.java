/*
 * Lists finished downloads from the download database and lets a remote or keyboard user open or
 * delete each one. Left and right choose between the row's open action and its delete action;
 * center or enter, on release, performs the chosen action. Selection state is held in
 * mSelectPosition, mSelectRight and mShowFocus, which the adapter's getView reads to draw each
 * row. Deleting asks for confirmation, removes the file and its record, then reloads the list from
 * the database.
 */
package com.android.letv.browser.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.TwoBtnDialog;
import com.android.letv.browser.download.database.DownloadDataManager;
import com.android.letv.browser.download.database.DownloadStatusDatabasTools;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadFileOpenManager;
import com.android.letv.browser.download.manager.DownloadInfo;
import com.android.letv.browser.download.view.CompleteItem;

import java.util.Vector;

@SuppressLint("ViewConstructor") 
public class CompletePage extends RelativeLayout {
	private Context mContext;
	private RelativeLayout view;
	private DownloadStatusDatabasTools dataBaseTools;
	private ListView mList;
	private LinearLayout mNotaskLayout;

	/**
	 * Whether rows draw focus and show their right-side controls; set by setSelectItem and cleared
	 * by back, or by up on the top row.
	 */
	private boolean mShowFocus = false;
	/**
	 * True when the right-side (delete) action is targeted rather than opening the file.
	 */
	private boolean mSelectRight = false;

	private CompleteAdapter mAdapter = new CompleteAdapter();
	/**
	 * -1 means no row is selected yet.
	 */
	private int mSelectPosition = -1;

	public CompletePage(Context context, DownloadActivity parent) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Reloads from the database, which builds new row views, then sets the adapter again so the
	 * list rebuilds from them.
	 */
	public void reInitData(){
		mAdapter.initData(dataBaseTools.getFinishTask());
		mAdapter.notifyDataSetChanged();
		mList.setAdapter(mAdapter);
		updateNotaskLayout();
	}
	
	
	private void init() 
	{
		// Inflated with no parent and attached through addView at the end of init.
		view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.complete_view, null);
		dataBaseTools = DownloadDataManager.getInstance().getDownloadDatabaseTools();

		mList = (ListView) view.findViewById(R.id.completeTaskes);
		mList.setClickable(true);
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setVerticalScrollBarEnabled(true);
		mList.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		mNotaskLayout = (LinearLayout) view.findViewById(R.id.noTask);
		
		mAdapter.initData(dataBaseTools.getFinishTask());
		mAdapter.notifyDataSetChanged();
		// Must follow initData, because the placeholder's visibility depends on the adapter count.
		updateNotaskLayout();
		
		mList.setAdapter(mAdapter);
		
		// Keeps mSelectPosition in step with the list's selection and redraws so the highlight
		// follows it.
		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectPosition = position;
				mAdapter.setSelection(mSelectPosition);
			}
		});
		
		mList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean handle = false;
				// Read before the switch, so every case uses the row selected when the key
				// arrived.
				int selectItem = mList.getSelectedItemPosition();
				switch (keyCode) 
				{
				// Left and right are consumed on both down and up events, so focus cannot leave
				// the list sideways.
				case KeyEvent.KEYCODE_DPAD_RIGHT: 
				{
					mSelectRight = true;
					mAdapter.setSelection(mSelectPosition);
					handle = true;
				}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT: 
				{ 
					mSelectRight = false;
					mAdapter.setSelection(mSelectPosition);
					handle = true;
				}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				{
					// Acting only on ACTION_UP makes one press trigger one action.
					if (event.getAction() == KeyEvent.ACTION_UP) 
					{
						if (mSelectRight) 
						{
							deleteTask(selectItem);
						} 
						else 
						{
							dealOpenFile(selectItem);
						}
					}
					break;
				}
				case KeyEvent.KEYCODE_BACK:
				{
					// Back is consumed only while focus is shown; otherwise false lets the parent
					// handle it.
					if (mShowFocus) 
					{
						mShowFocus = false;
						if (selectItem >= 0) 
						{
							((CompleteItem) mAdapter.getItem(selectItem)).setMRightVisibility(View.INVISIBLE);
						}
						if (mSelectPosition >= 0) 
						{
							((CompleteItem) mAdapter.getItem(mSelectPosition)).setMRightVisibility(View.INVISIBLE);
						}
						mAdapter.notifyDataSetChanged();
						handle = true;
					}

					break;
				}
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					// On the top row, up hides the highlight but is not consumed, so focus can
					// move out above the list.
					if (mList.getSelectedItemPosition() == 0) 
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN) 
						{
							mShowFocus = false;
							if (selectItem >= 0) {
								((CompleteItem) mAdapter.getItem(selectItem)).setMRightVisibility(View.INVISIBLE);
							}
							mAdapter.notifyDataSetChanged();

						}
					}
					
					break;
				}
				default: break;
				}
				return handle;
			}
		});

		addView(view);
	}

	private void dealOpenFile(int position) 
	{
		mAdapter.openFile(position);
	}


	/**
	 * Example: deleting row 3 of 5 reloads 4 rows and selects row 2, the row above the deleted
	 * one.
	 */
	private void doafterDelete(int selectPosition) 
	{
		if (mAdapter.getCount() <= 0) 
		{
			updateNotaskLayout();
		} 
		else 
		{
			reInitData();
			mList.setSelection(selectPosition - 1);
		}
	}


	/**
	 * Nothing is deleted unless the positive button of the confirmation dialog is pressed.
	 */
	private void deleteTask(final int position) 
	{
		final int selectPosition = position;

		final TwoBtnDialog deletDialog = new TwoBtnDialog(mContext, R.style.dialog);
		deletDialog.setTile(R.string.delete_task_tip);
		deletDialog.setMessgae(R.string.delet_task_content);
		
		deletDialog.setPositiveClickListener(mContext.getResources().getText(R.string.ok),
				new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Removes the file and its record before the dialog closes; doafterDelete then
				// reloads the list.
				mAdapter.deleteItem(position);
				deletDialog.dismiss();
				doafterDelete(selectPosition);
			}
		});

		deletDialog.setNegativeClickListener(mContext.getResources().getText(R.string.cancel),
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				deletDialog.dismiss();
			}
		});

		deletDialog.show();
	}


	/**
	 * INVISIBLE, unlike GONE, keeps the placeholder's space in the layout.
	 */
	private void updateNotaskLayout() 
	{
		if (mAdapter.getCount() <= 0) 
		{
			mNotaskLayout.setVisibility(View.VISIBLE);
		} 
		else 
		{
			mNotaskLayout.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * False before the list exists and when it has no rows.
	 */
	public boolean hasItem() 
	{
		return (mList!=null && mList.getCount() > 0);
	}


	/**
	 * Focuses the first row with the open action targeted and turns on highlight drawing.
	 */
	public void setSelectItem() 
	{
		mList.requestFocus();
		mList.setSelection(0);
		mSelectPosition = 0;
		mAdapter.setSelection(mSelectPosition);
		mSelectRight = false;
		mShowFocus = true;
	}
	
	/**
	 * Selects the row whose file name matches; getDownloadedFilePosition gives -1 when there is
	 * none, and any exception is printed instead of thrown.
	 */
	public void setSelectItem(String incomingFileName){
		try {
			if(mAdapter != null){				
				mList.requestFocus();
				mSelectPosition = getDownloadedFilePosition(incomingFileName);
				mList.setSelection(mSelectPosition);
				mAdapter.setSelection(mSelectPosition);
				mShowFocus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Holds two parallel vectors: row i of items is the prebuilt view for record i of mInfoes, so
	 * every change must affect both at the same index.
	 */
	public class CompleteAdapter extends BaseAdapter
	{
		private Vector<DownloadInfo> mInfoes;
		private Vector<CompleteItem> items = new Vector();
		/**
		 * Row drawn as selected while mShowFocus is true.
		 */
		private int selectPosition;

		public CompleteAdapter() {}

		public CompleteAdapter(Vector<DownloadInfo> info) 
		{
			mInfoes = info;
			for (int i = 0; i < mInfoes.size(); i++) 
			{
				CompleteItem item = new CompleteItem(mContext, mInfoes.get(i));
				items.add(item);
			}
		}

		/**
		 * A null vector leaves items empty and mInfoes null.
		 */
		public void initData(Vector<DownloadInfo> info) 
		{
			items.clear();
			mInfoes = info;
			if (mInfoes != null) 
			{
				for (int i = 0; i < mInfoes.size(); i++) 
				{
					items.add(new CompleteItem(mContext, mInfoes.get(i)));
				}
			}
		}

		public int getCount() 
		{
			return mInfoes.size();
		}

		public void setSelection(int position) 
		{
			selectPosition = position;

			notifyDataSetChanged();
		}

		/**
		 * Builds a view intent through DownloadFileOpenManager and shows a toast when the file is
		 * missing or the activity fails to start.
		 */
		public void openFile(int position) 
		{
			if (mInfoes.get(position) == null || mInfoes == null) 
			{
				return;
			}
			if (DownloadFileOpenManager.isfileExists(mInfoes.get(position).fileName)) 
			{
				Intent intent;
				try {
					intent = DownloadFileOpenManager.openFile(mInfoes.get(position).fileName);
					mContext.startActivity(intent);
				} 
				catch (Exception e) 
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} 
			else 
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Deletes the file, then the database record, then removes the entry at the same index
		 * from both vectors so they stay aligned.
		 */
		public void deleteItem(int position) 
		{
			if (	(items.size() >= position + 1) && (items.get(position) != null) 
					&& mInfoes.get(position) != null && mInfoes != null) 
			{
				DownloadFileManager.deleteFile(mInfoes.get(position).fileName);
				dataBaseTools.deleteDownloadItemRecord(mInfoes.get(position));
				items.remove(position);
				mInfoes.remove(position);
				notifyDataSetChanged();
			}
		}


		@Override
		public Object getItem(int position) 
		{
			return items != null && items.get(position) != null ? items.get(position) : null;
		}


		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Returns the prebuilt CompleteItem and ignores convertView, so each row keeps its own
			// view; click listeners are bound again on each call with the current index.
			CompleteItem item = items.get(position);
			final int index = position;
			item.setClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					dealOpenFile(index);
				}
			}, new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					deleteTask(index);
				}
			});
			// While focus is shown, only the selected row is highlighted and shows its right-side
			// controls.
			if (mShowFocus) 
			{
				if (selectPosition == position) 
				{
					item.updateFocusState(true, mSelectRight);
					item.setMRightVisibility(View.VISIBLE);
				} 
				else 
				{
					item.updateFocusState(false, mSelectRight);
					item.setMRightVisibility(View.GONE);
				}
			} 
			else 
			{
				item.updateFocusState(mShowFocus, mSelectRight);
			}
			return item;
		}
	}
	
	/**
	 * Queries the database again and returns the index of the first record with this file name, in
	 * the order getFinishTask gives, which is the same call that fills the adapter; returns -1 for
	 * null or no match.
	 */
	public int getDownloadedFilePosition(String incomingFileName){
		int position = -1;
		if(incomingFileName != null){
			Vector<DownloadInfo> tasks = dataBaseTools.getFinishTask();
			for (int i = 0; i < tasks.size(); i++) {
				if(incomingFileName.equals(tasks.get(i).fileName)){
					return i;
				}
			}
		}else{
			return -1;
		}

		return position;
	}

}
