package com.dorsaria.navratrigarbadownload2016.java;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

public class JSONParser {

    /**
     * Posts the form to url and returns the reply as a JSONObject, or null when there is no
     * reply or it is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String json = EntityUtils.toString(httpResponse.getEntity()).trim();
            return new JSONObject(json);
        } catch (IOException e) {
            Log.e("JSONParser", "Request failed: " + e);
        } catch (JSONException e) {
            Log.e("JSONParser", "Error parsing data: " + e);
        }
        return null;
    }
}
