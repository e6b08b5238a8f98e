/*
 * Supplies the thumbnails for a Gallery of open tabs, with one image cell per tab and then one
 * extra cell showing an add icon. Each cell's picture is chosen from the tab's state: a fixed
 * thumbnail when the tab shows the custom homepage, otherwise its captured view shot, or a default
 * image when no shot exists. Every cell is sized from two dimension resources scaled by screen
 * density.
 */
package com.android.letv.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    /**
     * Read by index in getView, so the list order is the Gallery order; the final position has no
     * tab and is the add cell.
     */
    private List<Tab> mTabs;
    private Context mContext;
    /**
     * Tab count captured at construction; later changes to the list do not update it.
     */
    private int mSize;
    private LayoutInflater mInflater = null;

    public RecommendAdapter(Context context, List<Tab> tabs) {
        mContext = context;
        mTabs = tabs;
        mInflater = LayoutInflater.from(context);
        mSize = tabs.size();

    }

    /**
     * One more than the tab count so the add cell follows the last tab, e.g. 3 tabs give 4 cells.
     */
    @Override
    public int getCount() {
        return (mTabs.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        return mSize == 0 ? null:mTabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is never reused; the cast below
        // requires the layout's root to be a BorderImageView.
        convertView = mInflater.inflate(R.layout.recommend_item,null);
        BorderImageView imageView = (BorderImageView)convertView;
        if(position < mTabs.size()){
            Bitmap bitmap = mTabs.get(position).getViewShot();
            if(mTabs.get(position).isCustomHomepageShown()){
               imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.raw.thumb_letv123));
            }else{
                if(bitmap == null){
                    imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.raw.browser_default));
                }else{
                    imageView.setImageBitmap(bitmap);
                }
            }
        }else{
            imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add));
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int[] values = new int[2];
        values[0] = (int)mContext.getResources().getDimension(R.dimen.custom_gallery_width);
        values[1] = (int)mContext.getResources().getDimension(R.dimen.custom_gallery_height);
        // Each dimension is multiplied by density and rounded, e.g. 100 at density 2.0 gives 200
        // pixels.
        imageView.setLayoutParams(new Gallery.LayoutParams(Math.round(values[0] * density), Math.round(values[1] * density)));
        return imageView;
    }

}
