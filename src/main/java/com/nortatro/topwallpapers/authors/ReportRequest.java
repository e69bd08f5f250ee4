/*
 * Posts a user's report about an item to the report endpoint and reports the outcome through a
 * ReportCallback. send builds a form POST whose body carries the stored email, password and user
 * token along with the message and the item id, then queues it on the shared Volley queue. A reply
 * whose success flag is true leads to onSuccess. A false flag shows the server's error text and
 * leads to onFailure, and unparsable replies and network errors end in onFailure too.
 */
package com.nortatro.topwallpapers.authors;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest {
    public static void send(final FragmentActivity context, final String message, final int itemid, final ReportCallback callback){
        RequestQueue queue = ApiConfig.requestQueue(context);
        String url = ApiConfig.baseUrl + "api/report";

        // log the endpoint only, the credentials travel in the request body
        Log.v("url", url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try{
                            System.out.println(response);
                            JSONObject resultArray = new JSONObject(response);
                            // getBoolean throws when success is missing or not a boolean, which
                            // routes to the catch and onFailure.
                            if(resultArray.getBoolean("success")){
                                System.out.println(resultArray.toString(2));
                                callback.onSuccess();
                            }else{
                                // If the error key is missing, getString throws before the
                                // onFailure call below and the catch calls onFailure instead, so
                                // it still runs exactly once.
                                HtmlFormatter.showError(context, resultArray.getString("error"));
                                callback.onFailure();
                            }


                        }
                        catch (JSONException e){
                            e.printStackTrace();

                            callback.onFailure();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures show a generic message, while server-side rejections
                        // show the server's own error text.
                        HtmlFormatter.showNetworkError(context);
                        Log.e("Volley", "Error");
                        error.printStackTrace();

                        callback.onFailure();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                // Concatenating with an empty string turns a null value into the text "null"
                // rather than leaving the field out.
                params.put("email", "" + UserRepository.getInstance().getEmail(context));
                params.put("password", "" + UserRepository.getInstance().getPassword(context));
                params.put("usertoken", "" + UserRepository.getInstance().getUserToken());
                params.put("message", "" + message);
                params.put("itemid", "" + itemid);

                return params;
            }
        };

        queue.add(postRequest);
    }

    public interface ReportCallback{
        void onSuccess();
        void onFailure();
    }
}
