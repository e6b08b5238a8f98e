package com.android.letv.browser.suggestHomePage;

import java.io.Serializable;

/**
 * The "data" extra of FilmTvPlayAct: the page whose video is to be played.
 */
public class PlayData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
}
