/*
 * Fetches search suggestions for a keyword from the Baidu suggestion endpoint on a background
 * thread and shows them in the CustomHomePageInput's dropdown. doInBackground builds the request
 * URL, reads the body on HTTP 200, and parses it into a string array. onPostExecute runs on the UI
 * thread, copies the array into mResult, and installs a new SuggestAdater. The adapter, its filter
 * and the listener all share mResult and mFrom_where.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.letv.browser.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class BaiduSearchTask extends AsyncTask<String, Void, String[]> {

    private static final String BAIDU_SEARCH_HEAD = "http://m.baidu.com/su?wd=";
    private static final String TRADEID = "&tn=YOUR_BAIDU_TN_ID";
    private static final String BAIDU_SEARCH_END = "&ie=utf-8&action=opensearch";
    private Context mContext;
    private CustomHomePageInput mInput;
    private ArrayList<String> mResult;
    private SuggestAdater mAdater;
    private BaiduTaskListener mListener;

    /**
     * These values tell the task which caller it serves; of them, only FROM_NAVIGATION changes
     * behaviour, capping the list length.
     */
    public static int FROM_VIDEO_SUGGEST = 1, FROM_WEB_SUGGEST = 2, FROM_NAVIGATION = 3;
    private int mFrom_where;

    public BaiduSearchTask(Context Context, CustomHomePageInput input, int from_where) {
        this.mContext = Context;
        this.mInput = input;
        this.mFrom_where = from_where;
    }

    // 给效果图的搜索建议添加监听
    public void getListenr(BaiduTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Cancellation is checked only once, before the network call starts.
        if (!this.isCancelled()) {
            String jsonString = getBaiduSearchContent(params[0]);
            return paserStringToArray(jsonString);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (!this.isCancelled() && result != null) {
            mResult = new ArrayList<String>();
            for (int i = 0; i < result.length; i++) {
                mResult.add(result[i]);
            }
            // An empty suggestion array leaves the previous adapter and dropdown untouched, and no
            // listener is called.
            if (mResult.size() != 0) {
                mAdater = new SuggestAdater();
                mInput.setAdapter(mAdater);
                // The listener gets the adapter only after it has been set on the input, so that
                // it sees the same instance the dropdown uses.
                if (mListener != null) {
                    mListener.onGetAdapter(mAdater);
                }
                mInput.showDropDown();
            }
        }
    }

    // 解析JOSN
    private String[] paserStringToArray(String jsonString) {
        String result[] = null;
        JSONArray filmJSONArray = null;
        if (jsonString != null) {
            try {
                JSONArray baiduTVJSONArray = new JSONArray(jsonString);
                // The body must be a JSON array whose element at index 1 is itself an array of
                // strings; for example ["tv",["tv show","tv box"]] gives {"tv show","tv box"}. If
                // parsing fails before the array is allocated, the method returns null; if it
                // fails after, the later slots stay null.
                filmJSONArray = baiduTVJSONArray.getJSONArray(1);
                int length = filmJSONArray.length();
                result = new String[length];
                for (int i = 0; i < filmJSONArray.length(); i++) {
                    result[i] = filmJSONArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 调用百度接口，根据关键字获取返回数据。
    private String getBaiduSearchContent(String urlContent) {
        StringBuffer sb = new StringBuffer();
        // The URL is the head, then the URL-encoded keyword, then the two fixed parameter strings;
        // for example "a b" becomes wd=a+b.
        sb.append(BAIDU_SEARCH_HEAD).append(URLEncoder.encode(urlContent)).append(TRADEID)
                .append(BAIDU_SEARCH_END);

        String baiduSearchUrl = sb.toString();
        HttpGet httpRequest = new HttpGet(baiduSearchUrl);
        HttpClient httpclient = new DefaultHttpClient();
        String strResult = null;
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Any status other than 200, or any I/O error, yields null, and doInBackground then
            // returns null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // success and on failure alike.
            httpclient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 百度搜索建议的数据适配器
     */
    class SuggestAdater extends BaseAdapter implements Filterable {
        private int mPosition = -1;

        @Override
        public int getCount() {
            // In navigation mode the list is capped at three rows, so five suggestions report 3,
            // and the listener is told that count on every call.
            if (mFrom_where == FROM_NAVIGATION && mResult != null) {
                int count = mResult.size();
                if (count > 3) {
                    count = 3;
                }
                if (mListener != null) {
                    mListener.onGetItemCount(count);
                }
                return count;
            }
            return mResult == null ? 0 : mResult.size();
        }

        /**
         * mPosition is the highlighted row; -1 means none is highlighted, and getItemText must
         * only be called once a valid row has been set.
         */
        public void setSelectPostion(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }

        public String getItemText() {
            return mResult.get(mPosition) != null ? mResult.get(mPosition) : "";
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; each row's text is read from its own TextView when it
            // is clicked.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is never reused.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = mInput;
            if (view != null) {
                view = inflater.inflate(R.layout.baidu_suggest_item, parent, false);
            }
            final TextView text = (TextView) view.findViewById(R.id.txtSearchSuggest);
            text.setText(mResult.get(position));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking a row runs the search on the input using that row's text.
                    mInput.handlerSearch(text.getText().toString());
                }
            });
            // The highlighted row gets a blue background with white text, and every other row gets
            // the list background with dark grey text.
            if (position == mPosition) {
                view.setBackgroundResource(R.color.blue);
                text.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                view.setBackgroundResource(R.drawable.bg_browser_down_list2);
                text.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            return new MyFilter();
        }

        private class MyFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                if (mResult == null) {
                    mResult = new ArrayList<String>();
                }
                result.values = mResult;
                result.count = mResult.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * onGetAdapter fires after each non-empty result; onGetItemCount fires from getCount, and only
     * in navigation mode.
     */
    interface BaiduTaskListener {
        public void onGetAdapter(SuggestAdater adapter);

        public void onGetItemCount(int count);
    }
}
