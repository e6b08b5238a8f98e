/*
 * Binds a list of ProgramData to schedule rows showing a title and a start time. A row is
 * highlighted when it matches the current program, and its time is labelled relative to today,
 * with a left margin that differs for today's rows. setProgramList must be called before the list
 * asks for a count, and setCurrentProgramInfo selects which row is highlighted.
 */
package com.android.letv.browser.liveTV.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ProgramlListAdapter extends BaseAdapter {
    private ProgramData mCurrentProgramInfo;
    private Context mContext;
    private int paddingleft;
    /**
     * A null list is replaced by an empty one in setProgramList.
     */
    private List<ProgramData> programList;
    private int todayPaddingLeft;

    public ProgramlListAdapter(Context context) {
        this.mContext = context;
        // Dimensions are converted to whole pixels by truncation.
        this.todayPaddingLeft = (int) this.mContext.getResources().getDimension(R.dimen.menu_program_item_margin_left_today);
        this.paddingleft = (int) this.mContext.getResources().getDimension(R.dimen.menu_program_item_margin_left);
    }

    public void setProgramList(List<ProgramData> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.programList = list;
    }

    public void setCurrentProgramInfo(ProgramData mCurrentProgramInfo) {
        this.mCurrentProgramInfo = mCurrentProgramInfo;
    }

    @Override
    public int getCount() {
        return this.programList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.programList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgramData programData = this.programList.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.livetv_program_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.programTitle = (TextView) convertView.findViewById(R.id.program_title);
            viewHolder.programTime = (TextView) convertView.findViewById(R.id.program_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both the title and the begin time must match, so a repeated title at another time is not
        // highlighted.
        if (this.mCurrentProgramInfo != null && programData.title.equals(this.mCurrentProgramInfo.title) && programData.beginTimeMs == this.mCurrentProgramInfo.beginTimeMs) {
            viewHolder.programTitle.setTextColor(this.mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
            viewHolder.programTime.setTextColor(this.mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
        } else {
            viewHolder.programTitle.setTextColor(this.mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
            viewHolder.programTime.setTextColor(this.mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
        }
        // The time is always formatted in GMT+8, whatever the device time zone, giving a "date
        // time" string that splits in two at the space.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String dateStr = formatter.format(programData.beginTimeMs);
        String currentDate = Utilities.getCurrentDateString();
        String[] items = null;
        if (dateStr != null) {
            items = dateStr.split(" ");
        }
        // These are the title's own layout params, changed in place and set back on the view
        // below.
        viewHolder.params = (ViewGroup.MarginLayoutParams) viewHolder.programTitle.getLayoutParams();
        // If the split does not give two parts, the full string is shown and the recycled margin
        // is left as it was.
        if (items == null || items.length != 2) {
            viewHolder.programTime.setText(dateStr);
        } else {
            // The dates are compared as strings; any earlier date gets the yesterday text, not
            // only the day before.
            if (currentDate.compareTo(items[0]) > 0) {
                viewHolder.programTime.setText(String.format(this.mContext.getString(R.string.yesterday), items[1]));
                viewHolder.params.leftMargin = this.paddingleft;
            } else if (currentDate.compareTo(items[0]) == 0) {
                viewHolder.programTime.setText(items[1]);
                viewHolder.params.leftMargin = this.todayPaddingLeft;
            } else {
                viewHolder.programTime.setText(String.format(this.mContext.getString(R.string.tomorrow), items[1]));
                viewHolder.params.leftMargin = this.paddingleft;
            }
        }
        viewHolder.programTitle.setLayoutParams(viewHolder.params);
        viewHolder.programTitle.setText(this.programList.get(position).title);
        return convertView;
    }

    /**
     * Caches row views and the title's layout params so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ViewGroup.MarginLayoutParams params;
        public TextView programTime;
        public TextView programTitle;
    }
}
