/*
 * Shows the download tasks from DownLoadManager in a list and runs the open, pause/resume and
 * delete actions. DownloadAdapter wraps each DownloadTask in a DownloadItem row view and registers
 * that view as the task's listener, so rows follow progress. D-pad left and right switch
 * mSelectRight between the primary action and delete, and center or enter runs the chosen action
 * on key-up. Deletes pass through confirm dialogs and then doafterDelete, which either rebuilds
 * the adapter from the manager or shows the empty layout. The flags mShowFocus, mSelectRight and
 * mDeleting are shared by the key handler, the selection listener and getView.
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
import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;
import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.manager.DownLoadManager;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadFileOpenManager;
import com.android.letv.browser.download.manager.DownloadTask;
import com.android.letv.browser.download.view.DownloadItem;
import com.android.letv.browser.view.ThreeBtnDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class DownloadPage extends RelativeLayout {
    /**
     * The task Vector taken from the manager; the adapter's items list runs in parallel with it,
     * index for index.
     */
    private Vector<DownloadTask> mTaskes;
    private DownLoadManager mDownloadManager;
    private DownloadAdapter mAdapter;
    private ListView mList;

    private Context mContext;
    /**
     * getView highlights the selected row only while this is true.
     */
    private boolean mShowFocus = false;
    private int mSelectPosition;
    private DownloadActivity parent;
    private LinearLayout mNotaskLayout;
    /**
     * False selects the row's primary action (open, or pause/resume); true selects delete.
     */
    private boolean mSelectRight = false;
    /**
     * Set by deleteAfterDownload and cleared by doafterDelete; while it is set, selection changes
     * are ignored.
     */
    private boolean mDeleting = false;
    private View view;

    public DownloadPage(Context context, DownloadActivity parent) {
        super(context);
        this.parent = parent;
        mContext = context;
        init();
    }

    /**
     * Builds a fresh adapter on each call. setItemAdapter must follow the assignment to mAdapter,
     * because it hands that field to every row.
     */
    private void initData() {
        mTaskes = mDownloadManager.getTasks();
        mAdapter = new DownloadAdapter(mTaskes);
        mAdapter.setItemAdapter();
        mList.setAdapter(mAdapter);
    }

    private void init() {
        view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.downloading_view, null);
        this.addView(view);
        mDownloadManager = DownLoadManager.getInstance();

        mList = (ListView) view.findViewById(R.id.downloadTaskes);
        mList.setClickable(true);
        mList.setDivider(null);
        mList.setDividerHeight(0);
        mList.setVerticalScrollBarEnabled(true);
        // A transparent selector; row highlighting comes from DownloadItem.updateFocusStatus
        // instead.
        mList.setSelector(new ColorDrawable(0x00000000));
        mNotaskLayout = (LinearLayout) view.findViewById(R.id.noTask);
        // Must come before updateNotaskLayout, which reads mAdapter's count.
        initData();
        updateNotaskLayout();
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                // Keeps the remembered position unchanged while a delete is in progress.
                if (!mDeleting) {
                    mSelectPosition = position;
                    mAdapter.setSelection(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        mList.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Starts as consumed; each case either keeps it or clears it so the list handles
                // the key normally.
                boolean result = true;
                final int position = mList.getSelectedItemPosition();
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back clears the highlight and closes the activity only while the highlight
                    // is shown; otherwise the key is left unconsumed.
                    if (mShowFocus) {
                        mShowFocus = false;
                        mAdapter.notifyDataSetChanged();
                        parent.finish();
                    } else {
                        result = false;
                    }
                    break;
                // Left and right are consumed on both key-down and key-up, so the list does not
                // move; the redraw shows the new side.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mSelectRight = false;
                    mAdapter.notifyDataSetChanged();
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mSelectRight = true;
                    mAdapter.notifyDataSetChanged();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // On key-down at the top row, the highlight is hidden. The key is always left
                    // unconsumed so focus can leave the list upward.
                    if (mList.getSelectedItemPosition() == 0)
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            mShowFocus = false;
                            mAdapter.notifyDataSetChanged();
                        }
                    result = false;
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The action runs only on key-up. The method returns false even after acting,
                    // so the key stays unconsumed either way.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        DownloadItem selectItem = (DownloadItem) mList
                                .getSelectedItem();
                        // Null when no row is selected; the key then passes on.
                        if (selectItem == null)
                            return false;
                        if (!mSelectRight) {
                            // Finished downloads open their file; any other status goes to
                            // pause/resume handling.
                            if (selectItem.getDownloadStatus() == DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
                                mAdapter.dealOpenFile(position);
                                UmengLogEventAnalysisManager.logEvent(DownloadPage.this.getContext(),"download_management_open_file", null, null);
                            } else {
                                pauseOrRestart(selectItem, position);
                                UmengLogEventAnalysisManager.logEvent(DownloadPage.this.getContext(),"download_management_pause_or_start", null, null);
                            }

                        } else {
                            deleteTask(position, selectItem.getDownFileName());
                            UmengLogEventAnalysisManager.logEvent(DownloadPage.this.getContext(),"download_management_delete_one", null, null);
                        }
                        return false;
                    }
                    result = false;
                    break;
                default:
                    result = false;
                }
                return result;
            }
        });
    }

    /**
     * Focuses the list, shows the highlight and resets the choice to the primary action.
     */
    public void notifyFocus() {
        mList.requestFocus();
        mShowFocus = true;
        mSelectRight = false;
        mAdapter.notifyDataSetChanged();
    }

    public boolean isListFocused() {
        return mList.isFocused();
    }

    /**
     * If no row has the name, findFile gives -1 and that value is still used for both selections.
     * Any exception is printed and swallowed.
     */
    public void setSelectItem(String incomingFileName) {
        try {
            if (mAdapter != null) {

                mList.requestFocus();
                mSelectPosition = findFile(incomingFileName);
                mList.setSelection(mSelectPosition);
                mAdapter.setSelection(mSelectPosition);
                mShowFocus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from the last row back, so with duplicate names the highest index wins: for names a,
     * b, a it returns 2.
     */
    public int findFile(String fileName) {
        int i = 0;
        for (i = mAdapter.getCount() - 1; i >= 0; i--) {
            if (((DownloadItem) mAdapter.getItem(i)).getDownFileName().equals(
                    fileName))
                return i;
        }
        return -1;
    }

    /**
     * With no rows, no dialog is shown.
     */
    public void displayClearAllDialog() {
        if (mAdapter.getCount() == 0) {
            return;
        }
        final TwoBtnDialog clearDialog = new TwoBtnDialog(mContext,
                R.style.dialog);
        clearDialog.setTile(R.string.download_clear_title);
        clearDialog.setPositiveClickListener(mContext.getResources().getText(
                R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
                clearDialog.dismiss();
            }
        });
        clearDialog.setNegativeClickListener(mContext.getResources().getText(
                R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
            }
        });
        clearDialog.setCancelFocus();
        clearDialog.show();
    }

    /**
     * Pauses every task first, then removes row 0 until none are left, deleting each row's file by
     * name. The loop reads mAdapter again on every pass, because deleteItem calls doafterDelete,
     * which may replace the adapter.
     */
    private void clearAll() {
        mAdapter.pauseAllTask();
        while (mAdapter.getCount() > 0) {
            String fileName = ((DownloadItem) mAdapter.getItem(0))
                    .getDownFileName();
            mAdapter.deleteItem(0);
            DownloadFileManager.deleteFile(fileName);
        }
        // Resets the manager's running count once all tasks are gone.
        DownLoadManager.getInstance().resetDownloadingCount();
    }

    /**
     * Tasks that are not completed get a two-button confirm that deletes both the task and its
     * file. Completed tasks choose between deleting the file with the task or the task
     * only. Position and name are captured now, so each confirm checks that the row at that
     * position still has the same file. If not, it shows choice_error and deletes nothing.
     */
    private void deleteTask(int position, String fileName) {
        // Final copies so the dialog listeners can check, when clicked, that the row still holds
        // the same file.
        final int selectPosition = position;
        final String mFileName = fileName;
        // The status is read when the dialog is built, not when a button is pressed.
        if (((DownloadItem) mAdapter.getItem(position)).getDownloadStatus() != DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
            final TwoBtnDialog deletDialog = new TwoBtnDialog(mContext,
                    R.style.dialog);
            deletDialog.setTile(R.string.delete_task_tip);
            deletDialog.setMessgae(R.string.delet_task_content);
            deletDialog.setPositiveClickListener(mContext.getResources()
                    .getText(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (((DownloadItem) mAdapter
                                .getItem(selectPosition)).getDownFileName()
                                .equals(mFileName)) {
                            mAdapter.deleteItem(selectPosition);
                            DownloadFileManager.deleteFile(mFileName);
                        } else
                            throw new Exception();
                    } catch (Exception e) {

                        // Also reached when the position is now out of range, because items.get
                        // throws in that case.
                        Toast.makeText(mContext, R.string.choice_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed and doafterDelete runs whether or not anything was
                    // deleted; its exceptions are ignored.
                    deletDialog.dismiss();
                    try {
                        doafterDelete(selectPosition);
                    } catch (Exception e) {
                    }
                }
            });
            deletDialog.setNegativeClickListener(mContext.getResources()
                    .getText(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletDialog.dismiss();
                }
            });
            deletDialog.setCancelFocus();
            deletDialog.show();
        } else {
            final ThreeBtnDialog deletDialog = new ThreeBtnDialog(mContext,
                    R.style.dialog);
            deletDialog.setTitle(R.string.delete_task);
            deletDialog.setFirstButton(R.string.delete_file_task,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (((DownloadItem) mAdapter
                                        .getItem(selectPosition))
                                        .getDownFileName().equals(mFileName)) {
                                    mAdapter.deleteItem(selectPosition);
                                    DownloadFileManager.deleteFile(mFileName);
                                } else
                                    throw new Exception();
                            } catch (Exception e) {
                                Toast.makeText(mContext, R.string.choice_error,
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            deletDialog.dismiss();
                            try {
                                doafterDelete(selectPosition);
                            } catch (Exception e) {
                            }
                        }
                    });
            // Removes only the task and row; the downloaded file stays on storage.
            deletDialog.setSecondButton(R.string.delete_task_only,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (((DownloadItem) mAdapter
                                        .getItem(selectPosition))
                                        .getDownFileName().equals(mFileName)) {
                                    mAdapter.deleteItem(selectPosition);
                                } else
                                    throw new Exception();
                            } catch (Exception e) {
                                Toast.makeText(mContext, R.string.choice_error,
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            deletDialog.dismiss();
                            try {
                                doafterDelete(selectPosition);
                            } catch (Exception e) {
                            }
                        }
                    });

            deletDialog.show();
        }
    }

    /**
     * Moves a row to its next state: downloading goes to pause, failed goes to a restart, and
     * paused goes to downloading or waiting. Rows that are finished or already waiting are left
     * unchanged.
     */
    private void pauseOrRestart(DownloadItem selectItem, final int position) {
        switch (selectItem.getDownloadStatus()) {
        case DOWNLOAD_STATUS_DB.STATUS_PAUSE:
            // A paused task resumes unless 3 or more are already running. In that case it is
            // queued as waiting and the manager is flagged.
            if (mDownloadManager.getDownloadingCount() >= 3) {
                mAdapter.changeItem(position, DOWNLOAD_STATUS_DB.STATUS_WAITING);
                mDownloadManager.setHasWaiting();
            } else
                mAdapter.changeItem(position, DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING);
            break;
        case DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING:
            mAdapter.changeItem(position, DOWNLOAD_STATUS_DB.STATUS_PAUSE);
            break;
        case DOWNLOAD_STATUS_DB.STATUS_FAILED:
            mAdapter.changeItem(position, DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING);
            break;
        default:
            break;
        }
    }

    /**
     * With rows left, the adapter is rebuilt from the manager and the row above the deleted one is
     * selected; for example, deleting row 3 selects row 2.
     */
    private void doafterDelete(final int selectPosition) {
        if (mAdapter.getCount() <= 0) {
            updateNotaskLayout();
        } else {
            initData();
            mList.setSelection(selectPosition - 1);
        }
        // Cleared on both branches, which ends the block on selection updates.
        mDeleting = false;
    }

    /**
     * Keeps the empty-list layout and the parent's clear button in step with the row count.
     */
    private void updateNotaskLayout() {
        if (mAdapter.getCount() <= 0) {
            parent.setClearBtnVisibility(false);
            mNotaskLayout.setVisibility(VISIBLE);
        } else {
            parent.setClearBtnVisibility(true);
            mNotaskLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * items[i] is built from taskes[i] with index i and is set as that task's listener, so both
     * lists must keep the same order.
     */
    public class DownloadAdapter extends BaseAdapter {
        Vector<DownloadTask> taskes;
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        /**
         * -1 means no row is selected; getView compares against this value.
         */
        private int selectPosition = -1;

        public DownloadAdapter(Vector<DownloadTask> taskes) {
            this.taskes = taskes;
            DownloadItem item;
            for (int i = 0; i < taskes.size(); i++) {
                item = new DownloadItem(mContext, taskes.get(i).downloadInfo,
                        taskes.get(i).status, i);
                taskes.get(i).setIDownloadListener(item);
                items.add(item);
            }
        }

        public void setItemAdapter() {
            for (int i = 0; i < taskes.size(); i++) {
                // Uses the outer mAdapter field, so it only works once that field refers to this
                // adapter.
                items.get(i).setAdapter(mAdapter);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public void addItem() {

        }

        public int getSelection() {
            return selectPosition;
        }

        public void setSelection(int position) {
            this.selectPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Opens the file only when it exists. A missing file shows file_not_exist, and a failure
         * to build or start the intent shows file_cannot_open.
         */
        private void dealOpenFile(final int position) {
            Intent intent;
            if (items != null && items.get(position) != null) {
                if (DownloadFileOpenManager.isfileExists(items.get(position)
                        .getDownFileName())) {
                    try {
                        intent = DownloadFileOpenManager
                                .openFile(items.get(position).getDownFileName());
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(
                                mContext,
                                mContext.getResources().getString(
                                        R.string.file_cannot_open),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext,
                            mContext.getResources()
                                    .getString(R.string.file_not_exist),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        public void pauseAllTask() {
            for (int i = 0; i < taskes.size(); i++) {
                taskes.get(i).pauseTask();
            }
        }

        /**
         * For the downloading state, a paused task is resumed and a failed task is restarted. If
         * the restart returns false, the method returns before the icon update. For other states,
         * such as waiting from pauseOrRestart, the task is left alone and only the icon changes.
         */
        public void changeItem(final int position, int newState) {

            if (items == null || items.get(position) == null)
                return;
            switch (newState) {
            case DOWNLOAD_STATUS_DB.STATUS_PAUSE:
                taskes.get(position).pauseTask();
                items.get(position).setDownloadSatus(newState);
                break;
            case DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING:
                // Checks the task's own status field, not the row's.
                if (taskes.get(position).status == DOWNLOAD_STATUS_DB.STATUS_PAUSE) {
                    taskes.get(position).resumeDownload();
                    items.get(position).setDownloadSatus(newState);

                } else if (taskes.get(position).status == DOWNLOAD_STATUS_DB.STATUS_FAILED) {
                    if (taskes.get(position).restartDownload()) {
                        notifyDataSetChanged();
                    } else {
                        return;
                    }
                }
                break;
            default:
                break;
            }
            items.get(position).updateIcon(newState, true);
        }

        /**
         * The bounds check accepts only position < taskes.size(). The task is told to delete
         * itself and its row is removed, but doafterDelete and the refresh run even when the check
         * fails.
         */
        public void deleteItem(final int position) {

            if (taskes.size() >= position + 1 && taskes.get(position) != null
                    && items.get(position) != null) {
                taskes.get(position).deleteDownloadTask();
                items.remove(position);
            }
            doafterDelete(selectPosition);
            notifyDataSetChanged();
        }

        /**
         * Refreshes the storage text first. For a valid row, mDeleting is set, a redraw is
         * requested, and doafterDelete clears the flag again before returning.
         */
        public void deleteAfterDownload(final int position) {
            parent.resetSpacInfo();
            if (taskes == null || taskes.size() <= 0
                    || position >= taskes.size() || taskes.get(position) == null
                    || items.get(position) == null) {
                doafterDelete(selectPosition);
                return;
            }
            mDeleting = true;
            notifyDataSetChanged();

            doafterDelete(selectPosition);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Returns the cached DownloadItem itself and ignores convertView, so each row keeps
            // one view object.
            final DownloadItem item = items.get(position);
            item.setIsSelectRight(mSelectRight);
            // The first listener runs the primary action and the second runs delete; both use the
            // position from this bind.
            item.setClickLisenter(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (item.getDownloadStatus() == DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
                        mAdapter.dealOpenFile(position);
                        UmengLogEventAnalysisManager.logEvent(DownloadPage.this.getContext(),"download_management_open_file", null, null);
                    } else {
                        pauseOrRestart(item, position);
                        UmengLogEventAnalysisManager.logEvent(DownloadPage.this.getContext(),"download_management_pause_or_start", null, null);
                    }

                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteTask(position, item.getDownFileName());
                    UmengLogEventAnalysisManager.logEvent(DownloadPage.this.getContext(),"download_management_delete_one", null, null);

                }
            });

            // A row is highlighted only when focus is shown and the row matches the adapter's
            // selected position.
            if (mShowFocus) {

                if (selectPosition == position) {

                    item.updateFocusStatus(true, mSelectRight);
                } else {
                    item.updateFocusStatus(false, mSelectRight);
                }
            } else {
                item.updateFocusStatus(false, mSelectRight);
            }
            return item;
        }
    }

}
