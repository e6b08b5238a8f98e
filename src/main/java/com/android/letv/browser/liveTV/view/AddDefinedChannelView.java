/*
 * A panel that lists channel files returned by FileManager and imports the channels from a chosen
 * file. The constructor, show and onMounted call checkSDCardTvFiles. It reads the list on a worker
 * thread and posts the result through handler, which switches between the loading spinner, the
 * file list and the noUsbLayout panel. Clicking a row opens a confirm dialog. Confirming parses
 * the file with LoadAssets.loadDefinedChannel and passes the channels to
 * ChannelManager.updateDefinedChannelDB, with a toast when the result is empty or the read fails.
 * While shown, the panel takes all key events, and Back hides it.
 */
package com.android.letv.browser.liveTV.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.model.ChannelModel;
import com.android.letv.browser.liveTV.util.FileManager;
import com.android.letv.browser.liveTV.util.FileManager.IUsbAction;
import com.android.letv.browser.liveTV.util.LoadAssets;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDefinedChannelView extends FrameLayout implements IUsbAction {
    DefinedFileAdapter adapter;
    RelativeLayout definedFilesLayout;
    DefinedChannelFileListView definedFilesListview;
    ProgressBar loadingProgress;
    RelativeLayout noUsbLayout;
    /**
     * Replaced only inside runnables posted to handler. It stays null until the first scan
     * returns, and both the adapter and dealImportChannels treat null as having no files.
     */
    List<File> files;
    /**
     * Bound to the thread that builds the view, so the posted results run on that thread.
     */
    Handler handler = new Handler();

    public AddDefinedChannelView(Context context) {
        this(context, null);
    }

    public AddDefinedChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddDefinedChannelView(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs, defStyle);
        // Registers this view to receive FileManager's onMounted and onEject callbacks.
        FileManager.getInstance().setIUsbActionListener(this);
        inflate(context, R.layout.add_defined_channel_view, this);
        definedFilesLayout = (RelativeLayout) findViewById(R.id.defined_file_layout);
        definedFilesListview = (DefinedChannelFileListView) findViewById(R.id.defined_file_listview);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        noUsbLayout = (RelativeLayout) findViewById(R.id.no_usb);
        guideButton = (Button) findViewById(R.id.guide_button);
        guideHelp = (TextView) findViewById(R.id.guide_help);
        mFocusView = (FocusView) findViewById(R.id.add_defined_focusview);

        adapter = new DefinedFileAdapter();
        definedFilesListview.setAdapter(adapter);
        // The first scan starts here, before show is ever called.
        checkSDCardTvFiles();
        definedFilesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                    showAlertDialog(position);
                }
            });
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        this.requestFocus();
        // The spinner stays visible until the worker thread posts its result.
        loadingProgress.setVisibility(View.VISIBLE);
        checkSDCardTvFiles();
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back on key-down hides the panel, and the event is still dispatched below.
            if (keycode == KeyEvent.KEYCODE_BACK 
                    && this.isShown()) {
                hide();
            }
        }
        // While shown, children get the event but true is returned either way, so no key reaches
        // the parent. The Back key-down that hid the panel fails this test and goes through the
        // plain return.
        if (this.isShown()) {
            super.dispatchKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public class DefinedFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files != null ? files.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows have no item object or id; the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // When files is null, getCount is 0, so no row is requested.
            if (files != null && position > files.size()) {
                return null;
            }
            View view = convertView;
            ViewHolder viewHolder = null;
            // Inflates and stores a holder only when no recycled row is available; otherwise the
            // holder is reused from the row's tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_channel_defined_files, null);
                viewHolder.name = (TextView) view
                        .findViewById(R.id.text_defined_file_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.name.setText(files.get(position).getName());
            return view;
        }

        public class ViewHolder {
            public TextView name;
        }
    }

    private Button guideButton;
    private TextView guideHelp;
    private FocusView mFocusView;
    
    private void checkSDCardTvFiles() {
        Log.e("AndroidRuntime", "checkSDCardTvFiles()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread. A null or empty result shows the noUsbLayout
                    // panel.
                    final List<File> result = FileManager.getInstance().getChannelFiles();
                    if (result == null || result.size() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // files is assigned even when empty, so the list shows no stale
                                // rows.
                                files = result;
                                adapter.notifyDataSetChanged();
                                loadingProgress.setVisibility(View.GONE);
                                definedFilesLayout.setVisibility(View.GONE);
                                noUsbLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                files = result;
                                loadingProgress.setVisibility(View.GONE);
                                noUsbLayout.setVisibility(View.GONE);
                                definedFilesLayout.setVisibility(View.VISIBLE);
                                definedFilesListview.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                // Moves focus to the first file so remote navigation starts there.
                                definedFilesListview.requestFocus();
                                definedFilesListview.setSelection(0);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("AndroidRuntime", "checkSDCardTvFiles catch");
                    // On an exception, files keeps its previous value and only the layouts switch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setVisibility(View.GONE);
                            definedFilesLayout.setVisibility(View.GONE);
                            noUsbLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * position is final so the dialog's button listener can use it later.
     */
    void showAlertDialog(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .create();
        alertDialog.setTitle("提示");
        alertDialog.setMessage("是否导入该文件包含的频道?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext()
                .getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dealImportChannels(position);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext()
                .getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    final void dealImportChannels(int position) {
        if (files != null) {
            try {
                // An index out of range throws here and is caught below, which shows the
                // read-error toast.
                File file = files.get(position);
                List<ChannelModel> channelItems = new ArrayList<ChannelModel>();
                channelItems.addAll(LoadAssets.loadDefinedChannel(file
                        .getPath()));
                // channelItems is never null here, so only an empty parse leads to the failure
                // toast.
                if (channelItems !=null && channelItems.size() > 0) {
                    ChannelManager.getInstance(
                            Browser.getBrowserApp().getApplicationContext()).updateDefinedChannelDB(
                            channelItems);
                } else {
                    Toast.makeText(getContext(),
                            "导入自定义频道失败,请检查文件内容是否正确",
                            Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e) {
                Toast.makeText(getContext(),
                        "文件读取错误,请检查格式是否正确",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "文件不存在",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMounted() {
        // Reacts only while the panel is shown; a hidden panel rescans on its next show.
        if (isShown()) {
            Log.e("AndroidRuntime", "onMounted");
            loadingProgress.setVisibility(View.VISIBLE);
            definedFilesLayout.setVisibility(View.VISIBLE);
            checkSDCardTvFiles();
        }
    }

    @Override
    public void onEject() {
        // Only the layouts switch; files and the adapter keep their old contents.
        if (isShown()) {
            Log.e("AndroidRuntime", "onEject");
            noUsbLayout.setVisibility(View.VISIBLE);
            definedFilesLayout.setVisibility(View.GONE);
        }
    }

}
