/*
 * Serializable record for one film or TV suggestion: names, score, description, link and image
 * URL, thumbnail as bytes and as a bitmap, and category label.
 */
package com.android.letv.browser.suggestHomePage;

import android.graphics.Bitmap;

import java.io.Serializable;

class FilmTvBean implements Serializable {
    public String	albumName;
    public String	title;
    public String	score;
    public String	imageUrl;
    public String	url;
    public String	description;
    public byte[]	thumb;
    public Bitmap	thumbBm;
    public CategorySuggestView.CATEGORY_LABEL	category_label;
}
