/*
 * Mutable holder for one log upload: the address tag and JSON payload set by LogPostExecutor's
 * builders, plus the response code, result text and attempt count used to decide retries.
 */
package com.android.letv.browser.liveTV.logpost;

public class RecordInformation {
    /**
     * Set to one of the URLConstant addresses; dealResponse compares it to know which timestamp to
     * reset.
     */
    private String mIdentifyUrl;

    private String jsonString;

    /**
     * dealResponse treats only 200 as success; the default of 0 counts as a failure.
     */
    private int responseCode;

    private String resultString;

    /**
     * Attempts so far, raised in sendRequest before each post; retries stop once it reaches 5.
     */
    private int postLogTimes;

    public String getmIdentifyUrl() {
        return mIdentifyUrl;
    }

    public void setmIdentifyUrl(String mIdentifyUrl) {
        this.mIdentifyUrl = mIdentifyUrl;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public int getPostLogTimes() {
        return postLogTimes;
    }

    public void setPostLogTimes(int postLogTimes) {
        this.postLogTimes = postLogTimes;
    }
}
