package app.support;

import a8.e_2;

public class JsonManager {
    public static e_2 gson;
    public static final JsonManager INSTANCE = new JsonManager();

    /**
     * Replaces the shared gson on every call; fromJson and toJson need getInstance to have run
     * first.
     */
    public static JsonManager getInstance(){
        gson = new e_2();
        return INSTANCE;
    }

    public <T> T fromJson(String json,Class<T> T){
        return gson.j(json,T);
    }

    public String toJson(Object responseModel) {
        return gson.s(responseModel);
    }
}
