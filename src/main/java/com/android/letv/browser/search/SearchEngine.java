package com.android.letv.browser.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

/**
 * Interface to a search engine
 */
public interface SearchEngine {
    /**
     * Name of the Google search engine
     */
    public final static String GOOGLE = "google";

    /**
     * Get the engine name.
     */
    public String getName();

    /**
     * Get the engine label for display
     */
    public CharSequence getLabel();

    /**
     * Get suggestions.
     * @param context Application context
     * @param query String to match against.
     * @return Cursor with suggestion data
     */
    public Cursor getSuggestions(Context context, String query);

    /**
     * Does this engine provide query suggestions?
     * @return true if this engine supports suggestions, else false
     */
    public boolean supportsSuggestions();

    /**
     * When we should we run this search engine?
     * @return true if we should even when the query string is empty
     */
    public boolean wantsEmptyQuery();

    /**
     * Do a search from within the application
     * @param context Application context
     * @param query String to search for
     * @param appSearchData Application-specific search data
     * @param extraData Extra data for the search
     */
    public void startSearch(Context context, String query,
            Bundle appSearchData, String extraData);

    /**
     * Close the search engine down
     */
    public void close();
}
