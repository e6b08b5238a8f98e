package com.android.letv.browser.common.core.internet;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 接口返回数据模型列表
 * <p>
 * Parses a JSON array into one new model per element. The models are made from the class of the
 * prototype given to the constructor, which therefore needs a public no-argument constructor.
 */
public class ApiModelList<T extends ApiModel> {

    private final T mPrototype;

    private List<T> mList = new ArrayList<T>();

    public ApiModelList(T prototype) {
        mPrototype = prototype;
    }

    /**
     * Replaces the list with the models parsed from the array's elements, in array order. Text
     * that is not a JSON array throws JSONException and leaves the earlier list.
     */
    @SuppressWarnings("unchecked")
    public void parseJson(String json) throws JSONException {
        JsonElement array;
        try {
            array = json == null ? null : JsonParser.parseString(json);
        } catch (JsonParseException e) {
            throw new JSONException("not a json array: " + e.getMessage());
        }
        if (array == null || !array.isJsonArray()) {
            throw new JSONException("not a json array: " + json);
        }
        List<T> list = new ArrayList<T>();
        for (JsonElement element : array.getAsJsonArray()) {
            T model;
            try {
                model = (T) mPrototype.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + mPrototype.getClass(), e);
            }
            model.parseJson(element.toString());
            list.add(model);
        }
        mList = list;
    }

    /**
     * Never null; empty until a parse succeeds.
     */
    public List<T> getList() {
        return mList;
    }
}
