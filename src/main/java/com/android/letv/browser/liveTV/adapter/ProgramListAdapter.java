/*
 * Lists a channel's programs with their start times, highlighting the row whose title and begin
 * time match the current program. Each start time is formatted in GMT+8, and its day is compared
 * with today's date string to label it as yesterday, today or tomorrow. The title's left margin
 * switches between two dimensions to match that label. setProgramList must run before the list is
 * shown, since getCount reads programList directly.
 */
package com.android.letv.browser.liveTV.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ProgramListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProgramData> programList;
    private ProgramData mCurrentProgramInfo;
    private int todayPaddingLeft;
    private int paddingLeft;

    public ProgramListAdapter(Context c) {
        this.mContext = c;
        // Both dimensions are read once and truncated to whole pixels; rows for today use their
        // own margin.
        todayPaddingLeft = (int) mContext.getResources().getDimension(R.dimen.menu_program_item_margin_left_today);
        paddingLeft = (int) mContext.getResources().getDimension(R.dimen.menu_program_item_margin_left);
    }

    public void setProgramList(List<ProgramData> list) {
        // A null list becomes an empty one, so getCount then returns 0.
        programList = list == null ? new ArrayList<ProgramData>() : list;
    }

    public void setCurrentProgramInfo(ProgramData programinfo) {
        mCurrentProgramInfo = programinfo;
    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return programList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgramData info = programList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.livetv_program_list_item, null);
            holder = new ViewHolder();
            holder.programTitle = (TextView) convertView.findViewById(R.id.program_title);
            holder.programTime = (TextView) convertView.findViewById(R.id.program_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A row counts as current only if both title and beginTimeMs match; info.title must be
        // non-null.
        if (mCurrentProgramInfo != null && info.title.equals(mCurrentProgramInfo.title) && info.beginTimeMs == mCurrentProgramInfo.beginTimeMs) {
            holder.programTitle.setTextColor(mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
            holder.programTime.setTextColor(mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
        } else {
            holder.programTitle.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
            holder.programTime.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // The formatted string is a day and an HH:mm time separated by one space, so the split
        // gives two parts; for example, temp[1] is "20:30" for an 8:30 pm start.
        String playTime = format.format(info.beginTimeMs);
        String[] temp = null;
        String today = Utilities.getCurrentDateString();
        if (playTime != null)
            temp = playTime.split(" ");
        // The title's own layout params are edited and set back, so the new left margin also takes
        // effect on a recycled row.
        holder.params = (ViewGroup.MarginLayoutParams) holder.programTitle.getLayoutParams();
        if (temp != null && temp.length == 2) {
            // Days are compared as strings, and for zero-padded yyyy-MM-dd text this matches
            // calendar order. Any earlier day, not only the day before, gets the yesterday label,
            // and any later day gets the tomorrow label.
            if (today.compareTo(temp[0]) > 0) {
                holder.programTime.setText(String.format(mContext.getString(R.string.yesterday), temp[1]));
                holder.params.leftMargin = paddingLeft;
            } else if (today.compareTo(temp[0]) == 0) {
                holder.programTime.setText(temp[1]);
                holder.params.leftMargin = todayPaddingLeft;
            } else {
                holder.programTime.setText(String.format(mContext.getString(R.string.tomorrow), temp[1]));
                holder.params.leftMargin = paddingLeft;
            }
        } else {
            // Without a two-part split the raw formatted string is shown and the margin keeps its
            // previous value.
            holder.programTime.setText(playTime);
        }
        holder.programTitle.setLayoutParams(holder.params);
        holder.programTitle.setText(programList.get(position).title);
        return convertView;
    }

    public static class ViewHolder {
        public TextView programTime;
        public TextView programTitle;
        public ViewGroup.MarginLayoutParams params;
    }
}
