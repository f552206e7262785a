package com.daldadex.repository;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.settings.PreferenceStore;

import app.session.SessionStore;
import app.session.TokenStore;

public class KLWebClient {

    private TokenStore userDatabaseStore;
    public static final String DEFAULT_TAG = "tag";
    private Context mContext;
    /**
     * Shared by every instance, but each constructor replaces it, so cancel and execute on any
     * instance use the queue of the most recently built client.
     */
    private static RequestQueue sRequestQueue;

    public KLWebClient(Context context){
        mContext = context;
        sRequestQueue = Volley.newRequestQueue(mContext);
        userDatabaseStore = new TokenStore();

    }

    public void removeUser(){
        userDatabaseStore.clearUserData();
    }

    //Cancel a particular request using it's tag
    public void cancel(String tag){

        sRequestQueue.cancelAll(tag);

    }

    //Execute a request
    public void execute(Request request, String tag){

        //Give the request a particular tag, use the DEFAULT_TAG if the passed in string is null
        request.setTag (tag != null ? tag : DEFAULT_TAG );

        //Add the request to the sRequestQueue
        sRequestQueue.add(request);
    }

    public String getAuthToken(){

        // No session user means no token, even if one is still saved in preferences.
        if (SessionStore.requireInstance().getUserData() == null)
            return null;

        return PreferenceStore.fromContext(mContext).getToken();
    }
    }
