/*
 * Wraps a static Gson for JSON conversion; getInstance creates that Gson on every call, so it must
 * run before fromJson or toJson.
 */
package app.support;

import com.google.gson.Gson;

public class JsonManager {
    public static Gson gson;
    public static final JsonManager INSTANCE = new JsonManager();

    public static JsonManager getInstance(){
        gson = new Gson();
        return INSTANCE;
    }

    public <T> T fromJson(String json,Class<T> T){
        return gson.fromJson(json,T);
    }

    public String toJson(Object responseModel) {
        return gson.toJson(responseModel);
    }
}
