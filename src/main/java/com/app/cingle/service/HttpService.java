/*
 * Sends requests to one configurable server over a shared OkHttp client and turns the response
 * bodies into org.json values or a User. Each request URL is URLBASE2 followed by the caller's
 * path string, and the GET methods also append a parameter string. Every method gets its client
 * from getClient. The asynchronous methods enqueue the call and report back through
 * JsonHttpCallBack or JsonArrayHttpCallBack, which run on OkHttp's worker thread, not the Android
 * main thread. getShot and getUser block the caller and return null on any failure, and the
 * array-based paths wrap a lone JSON object in a one-element array.
 */
package com.app.cingle.service;

import android.util.Log;

import com.app.cingle.domain.User;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType PLAIN = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * The server root comes from the "cingle.server" system property, with a fallback default.
     * Callers' paths are appended with no separator, so the root must end with "/". For example,
     * url "user" and param "?id=3" give URLBASE2 + "user?id=3".
     */
    public static final String URLBASE2 = System.getProperty("cingle.server", "http://api.service.example/");
    /**
     * Created lazily by getClient and reused by every request, so all calls share one connection
     * pool and dispatcher.
     */
    private static OkHttpClient client;

    /**
     * Posts the object's JSON text and expects a JSON object back. The call returns at once, and
     * the result arrives later through onSuccess or onError.
     */
    public static void postJSON(String url, JSONObject object, final JsonHttpCallBack jsonHttpCallBack) {
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url(URLBASE2 + url)
                .post(body)
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                jsonHttpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body to free the connection and reports an
                // IOException whose message includes the response's description.
                if (!response.isSuccessful()) {
                    response.close();
                    jsonHttpCallBack.onError(new IOException("Unexpected code " + response));
                    return;
                }
                try {
                    // string() reads the whole body into memory. A body that is not a JSON object
                    // throws JSONException, which lands in onError. So does any exception thrown
                    // by onSuccess itself, so a callback can see onSuccess begin and then get
                    // onError.
                    String res = response.body().string();
                    jsonHttpCallBack.onSuccess(new JSONObject(res));
                } catch (Exception e) {
                    jsonHttpCallBack.onError(e);
                }
            }
        });
    }

    /**
     * Builds the client on first use with 50-second connect, write and read timeouts. Later calls
     * return that same instance.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(50, TimeUnit.SECONDS)
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The GET counterpart of the object postJSON. param is appended verbatim, so it must already
     * carry its leading "?" or "/" and any URL encoding.
     */
    public static void getJSON(String url,String param, final JsonHttpCallBack jsonHttpCallBack) {
        Log.d("HHHHHHHHHHHHHHHHHHHHHH", URLBASE2 +url+param);
        Request request = new Request.Builder()
                .url(URLBASE2+url+param)
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                jsonHttpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    jsonHttpCallBack.onError(new IOException("Unexpected code " + response));
                    return;
                }
                try {
                    String res = response.body().string();
                    jsonHttpCallBack.onSuccess(new JSONObject(res));
                } catch (Exception e) {
                    jsonHttpCallBack.onError(e);
                }
            }
        });
    }

    /**
     * execute() blocks the calling thread until the response arrives or a 50-second timeout
     * passes. Every failure (network, HTTP status or parse) is turned into a null return, with no
     * exception reaching the caller.
     */
    public static JSONArray getShot(String url,String params){
        String res = "";
        Request request = new Request.Builder()
                .url(URLBASE2+url+params)
                .build();
        Response response ;
        try {
            response=getClient().newCall(request).execute();
            if (response.isSuccessful()){
                try {
                    res = response.body().string();
                    // The whole body text is kept in res, so the fallback below can re-parse it
                    // without reading the body again, since a body can only be read once.
                    return new JSONArray(res);
                }catch (Exception e){
                    // The body may be a single object instead of an array
                    try {
                        // A body such as {"a":1} is not a valid array, so it is parsed as an
                        // object and returned as [{"a":1}]. Callers can then treat both shapes
                        // alike.
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        return jsonArray;
                    }catch (Exception e1){
                        return null;
                    }
                }

            }else{
                response.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Blocking like getShot, but builds a User from the first JSON object in the response. It
     * returns null when the request fails or when no usable object can be parsed.
     */
    public static User getUser(String url,String params){
        String res = "";
        Request request = new Request.Builder()
                .url(URLBASE2+url+params)
                .build();
        Response response ;
        try {
            response=getClient().newCall(request).execute();
            if (response.isSuccessful()){
                try {
                    res = response.body().string();
                    // An empty array "[]" makes getJSONObject(0) throw. The fallback then fails to
                    // parse "[]" as an object, so the method returns null. An exception from the
                    // User constructor also goes down the fallback path.
                    return new User(new JSONArray(res).getJSONObject(0));
                }catch (Exception e){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        // Wrapping the lone object in an array and then taking index 0 gives the
                        // same object that new JSONObject(res) already produced.
                        return new User(jsonArray.getJSONObject(0));

                    }catch (Exception e1){
                        return null;
                    }
                }

            }else{
                response.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * An overload chosen by the callback type: it posts JSON and always delivers a JSONArray, or
     * null, to JsonArrayHttpCallBack.
     */
    public static void postJSON(String url, JSONObject object, final JsonArrayHttpCallBack jsonHttpCallBack) {
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url(URLBASE2 + url)
                .post(body)
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            // Kept as a field of the anonymous callback so the catch blocks can re-parse the body
            // text read in the try block.
            String res = "";
            @Override
            public void onFailure(Call call, IOException e) {
                jsonHttpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the object variants, this branch has no early return. The else branch
                // keeps the success path apart instead.
                if (!response.isSuccessful()) {
                    Log.e("response",response.body().toString());
                    response.close();
                    jsonHttpCallBack.onError(new IOException("Unexpected code " + response));
                }else{
                    try {
                        res = response.body().string();
                        // If this onSuccess throws from inside the callback, control also falls
                        // into the catch below. There the same text is re-parsed as an object, so
                        // the callback may be invoked a second time.
                        jsonHttpCallBack.onSuccess( new JSONArray(res));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);
                            jsonHttpCallBack.onSuccess(jsonArray);

                        }catch (Exception e1){
                            e1.printStackTrace();
                            try {
                                // When the body is neither an array nor an object, success is
                                // still reported, with a null array, rather than calling onError.
                                // Callbacks must check for null.
                                jsonHttpCallBack.onSuccess(null);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A GET that always reports to JsonArrayHttpCallBack. Unlike the POST array variants, an
     * unparseable body ends in onError rather than onSuccess(null).
     */
    public static void getJSON(String url,String param, final JsonArrayHttpCallBack jsonHttpCallBack) {
        Request request = new Request.Builder()
                .url(URLBASE2+url+param)
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            String res="";
            @Override
            public void onFailure(Call call, IOException e) {
                jsonHttpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    jsonHttpCallBack.onError(new IOException("Unexpected code " + response));
                    return;
                }
                try {
                    res = response.body().string();
                    jsonHttpCallBack.onSuccess( new JSONArray(res));
                } catch (Exception e) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        jsonHttpCallBack.onSuccess(jsonArray);

                    }catch (Exception e1){
                        e1.printStackTrace();
                        // Passes the first exception, from the array parse, not e1 from the object
                        // parse, so onError describes why the body was not an array.
                        jsonHttpCallBack.onError(e);
                    }

                }
            }
        });
    }

    /**
     * Uploads one image as a multipart form together with the user id and position fields.
     * Response handling matches the array postJSON, including onSuccess(null) for an unparseable
     * body.
     */
    public static void postJSONFiles(String url, String idUsuario, int position, File file, final JsonArrayHttpCallBack jsonHttpCallBack) {
        // The file is sent with an image/jpeg content type under the "image" part, whatever its
        // real format. Its file name travels as the part's filename.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("idusuario",idUsuario)
                .addFormDataPart("position",""+position)
                .addFormDataPart("image", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();

        Request request = new Request.Builder()
                .url(URLBASE2+url)
                .post(requestBody)
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            String res="";
            @Override
            public void onFailure(Call call, IOException e) {
                jsonHttpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("response",response.body().toString());
                    response.close();
                    jsonHttpCallBack.onError(new IOException("Unexpected code " + response));
                }else {
                    try {
                        res = response.body().string();
                        jsonHttpCallBack.onSuccess( new JSONArray(res));
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);
                            jsonHttpCallBack.onSuccess(jsonArray);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            try {
                                jsonHttpCallBack.onSuccess(null);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }
}
