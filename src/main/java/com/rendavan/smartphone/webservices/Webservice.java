/*
 * Base class for calls to a JSON web service through Volley: a subclass sets url, method and
 * optionally fileName and a body, then calls execute, and receives the outcome through onSuccess
 * or onError. execute resets the result state, reloads the token and checks connectivity. When
 * online, it dispatches on the method code to a builder that queues one Volley request with auth
 * headers, a retry policy and the context as tag. When offline, it falls back to a saved JSON file
 * or reports an error. Every JSON reply goes through onSuccessResponse, which optionally saves it,
 * lets parseJson set success and errorCode, picks the callback and hides the loading dialog;
 * errors, errorCode and success are instance state shared by these callbacks.
 */
package com.rendavan.smartphone.webservices;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Webservice {

    protected SharedPreferences sharedPreferences;
    /**
     * Package-private; the progress dialog is shown only while this is true.
     */
    boolean show_loading = true;
    /**
     * When true, a successful reply leaves the dialog open, but any error still dismisses it (see
     * hideLoadingAnimation).
     */
    private boolean keep_show_loading = false;
    protected Context context;
    /**
     * Reloaded from preferences at each execute and sent as the Auth-Token header; empty when no
     * token was saved.
     */
    protected String token;
    /**
     * body_content_type is what every request with a body (POST, POSTARRAY, PUT, PUTSTRING,
     * DELETE) reports as its content type.
     */
    private String className, body_content_type = "application/json";
    /**
     * Static, so every instance in the process adds to and cancels from the same Volley queue.
     */
    private static RequestQueue queue;
    /**
     * These fields hold the last request built of each kind so the dialog's cancel listener can
     * remove them from the queue; DELETE is stored in postRequest too.
     */
    private JsonObjectRequest jsObjRequest, putRequest;
    private JsonArrayRequest jsonArrayRequest;
    private ImageRequest imageRequest;
    private StringRequest postRequest, stringPutRequest;

    private ProgressDialog progressDialog;
    protected String url;
    private BroadcastReceiver connectionReceiver;
    /**
     * Appended to the cache file name: fileName "news" with page 1 becomes "news1.json".
     */
    private int currentPage;
    /**
     * 0 means success; otherwise an HTTP status, the server's error code, 503 when offline, or
     * 696969 when Volley got no response.
     */
    protected int errorCode;
    protected Boolean success;

    /**
     * One of the constants below; any other value shows the dialog but sends no request.
     */
    protected int method;
    final static int POST = 0;
    final static int GET = 1;
    final static int POSTARRAY = 2;
    final static int GETARRAY = 3;
    final static int PUT = 4;
    final static int GETIMAGE = 5;
    final static int PUTSTRING = 6;
    final static int DELETE = 7;
    /**
     * Subdirectory of the app's files directory used for cache files; an empty string means the
     * files directory itself.
     */
    private String dir;
    /**
     * When true, an offline execute tries to answer from the saved file before reporting an error.
     */
    private Boolean cache;
    /**
     * Saving replies happens only while this is non-empty.
     */
    protected String fileName;
    /**
     * Filled by errorListener with "resultMessage" and "error"; execute replaces it with a fresh
     * map on every call.
     */
    protected HashMap<String, String> errors;

    private Boolean hasConnection,showConnectionDialog;

    /**
     * Shares the "rendavan" preferences file, which holds the "token" key. Defaults: cache on, page
     * 1, directory "outros", empty fileName (so no saving until it is set).
     */
    public Webservice(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("rendavan",
                Context.MODE_PRIVATE);
        show_loading = true;
        hasConnection = true;
        showConnectionDialog = true;

        errors = new HashMap<String, String>();
        errorCode = 0;
        success = true;
        currentPage = 1;
        dir = "outros";
        fileName = "";
        cache = true;

        // One queue, on the application context, serves every instance.
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        // The dialog is bound to the constructor's context; a later setContext does not move it.
        progressDialog = new ProgressDialog(context);
        progressDialog
                .setMessage(Translations.getText(context, R.string.loading,
                        R.string.key_loading));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // Back/cancel is allowed but touching outside is not, so this listener runs only on an
        // explicit cancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The user cancelled the loading dialog: drop pending requests
                if (queue != null)
                    try {
                        if (jsObjRequest != null)
                            queue.cancelAll(jsObjRequest);
                        if (putRequest != null)
                            queue.cancelAll(putRequest);
                        if (postRequest != null)
                            queue.cancelAll(postRequest);
                        if (imageRequest != null)
                            queue.cancelAll(imageRequest);
                        if (stringPutRequest != null)
                            queue.cancelAll(stringPutRequest);
                        if (jsonArrayRequest != null)
                            queue.cancelAll(jsonArrayRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Affects later request tags, cache paths and receiver registration, not the dialog created in
     * the constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setShowLoading(boolean show_loading) {
        this.show_loading = show_loading;
    }

    public void setKeepShowLoading(boolean keep_show_loading) {
        this.keep_show_loading = keep_show_loading;
    }

    public String getUrl() {
        return url;
    }


    private void onResponseImage(Bitmap bitmap) {

    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Runs only after parseJson leaves success true and errorCode 0, or directly after an image
     * download; subclasses read their parsed fields here.
     */
    public abstract void onSuccess();

    /**
     * Receives errorCode and the errors map; for parse failures the map may be empty and the code
     * may still be 0.
     */
    public abstract void onError(int code, HashMap<String, String> errors);

    /**
     * State is reset before the token is read so that an earlier call's error does not leak into
     * this one. Offline, checkConnection has already set errorCode to 503; a cached reply with
     * "success": true then resets it to 0 in parseJson and ends in onSuccess.
     */
    public void execute() {
        errors = new HashMap<String, String>();
        errorCode = 0;
        success = true;
        refreshToken();

        if (checkConnection())
            executeMethod();
        else if (!hasCache()) {
            // Offline with no usable cache: onError(503) with an empty errors map.
            onError(errorCode, errors);
        }
    }

    void refreshToken() {
        token = sharedPreferences.getString("token", "");
    }

    /**
     * The dialog is shown before dispatch; the POST, POSTARRAY, GETARRAY and DELETE builders call
     * showLoadingAnimation again.
     */
    private void executeMethod() {
        showLoadingAnimation();
        switch (method) {
            case POST:
                executePost();
                break;
            case GET:
                executeGet();
                break;
            case POSTARRAY:
                executePostWithArrayAsResult();
                break;
            case GETARRAY:
                executeGetWithArrayAsResult();
                break;
            case PUT:
                executePut();
                break;
            case GETIMAGE:
                executeGetImage();
                break;
            case PUTSTRING:
                executePutString();
                break;
            case DELETE:
                executeDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same path loadFile reads, e.g. dir "outros", fileName "news", page 1 gives
     * filesDir/outros/news1.json. The cached reply is replayed with save false so it is not
     * rewritten. An empty or unreadable file returns false, which leads to onError.
     */
    private boolean hasCache() {
        if (cache) {
            File file = new File(
                    context.getFilesDir()
                            + "/"
                            + ((dir.length() > 0) ? (dir + "/") : "")
                            + fileName
                            + currentPage + ".json");
            if (file.exists()) {
                String line = loadFile();
                if (line.length() > 0) {
                    onSuccessResponse(getResponse(line), false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends no body; the JSONObject reply goes straight to onSuccessResponse with saving enabled.
     * The tag is set after add; cancelRequest uses it to find the request.
     */
    private void executeGet() {
        jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }
        };
        // Adding request to volley request queue
        jsObjRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsObjRequest);
        jsObjRequest.setTag(context);
    }

    /**
     * Shared by every request kind. It hides the dialog with error=true, so keep_show_loading does
     * not keep it open, and only then calls onError.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            Log.e("WOW", "Error->" + getUrl());

            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                errorCode = networkResponse.statusCode;
                Log.e("WOW", "VolleyError1->" + networkResponse.statusCode);
            } else {
                // No HTTP response reached the client (timeout, no route, cancelled socket), so a
                // fixed code is used instead of a status.
                errorCode = 696969;
            }

            Log.e("WOW", "VolleyError2->" + volleyError.getMessage());
            Log.e("WOW", "VolleyError3->" + volleyError.toString());
            errors.put("resultMessage", volleyError.getMessage());
            errors.put("error", volleyError.toString());

            hideLoadingAnimation(true);
            onError(errorCode, errors);

            volleyError.fillInStackTrace();
        }
    };

    /**
     * Width and height 0 ask Volley for the bitmap at its decoded size with no scaling. The reply
     * skips parseJson and the cache, so success stays as execute reset it and onSuccess runs
     * directly.
     */
    private void executeGetImage() {
        imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        onResponseImage(bitmap);
                        onSuccess();
                        hideLoadingAnimation(false);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                return myGetParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

        };
        imageRequest.setRetryPolicy(getRetryPolicy());
        queue.add(imageRequest);
        imageRequest.setTag(context);
    }

    /**
     * The array reply is wrapped as {"results": [...]} so it can follow the same JSON path as
     * object replies. With the base parseJson that wrapper has no "success" key, so it ends in
     * onError with code 0; subclasses expecting arrays read "results" in their own parseJson.
     */
    private void executeGetWithArrayAsResult() {

        showLoadingAnimation();
        jsonArrayRequest = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("results", response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccessResponse(obj, true);
                    }
                }, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    if (TextUtils.isEmpty(jsonString)) {
                        return Response.success(response.statusCode == 204 ? new JSONArray() : null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    return super.parseNetworkResponse(response);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        jsonArrayRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsonArrayRequest);
        jsonArrayRequest.setTag(context);
    }

    /**
     * The reply arrives as text and goes through getResponse, so a non-JSON body still yields an
     * object. Because getBody is overridden, the body is whatever setBody returns, and the empty
     * params map is never encoded into it.
     */
    private void executePost() {
        showLoadingAnimation();

        postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = getResponse(response);
                        onSuccessResponse(jsonObject, true);

                    }

                }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return myGetParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return body_content_type;
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }

        };
        // The authorize request keeps Volley's default retry policy
        if (!url.contains(context.getString(R.string.ws_authorize))) {
            postRequest.setRetryPolicy(getRetryPolicy());
        }
        queue.add(postRequest);
        postRequest.setTag(context);
    }

    /**
     * Same array wrapping and empty-body handling as the GET variant, but the request body comes
     * from setBody with body_content_type.
     */
    private void executePostWithArrayAsResult() {

        showLoadingAnimation();

        jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("results", response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccessResponse(obj, true);
                    }
                }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return myGetParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return body_content_type;
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    if (TextUtils.isEmpty(jsonString)) {
                        return Response.success(response.statusCode == 204 ? new JSONArray() : null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    return super.parseNetworkResponse(response);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }

        };

        jsonArrayRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsonArrayRequest);
        jsonArrayRequest.setTag(context);
    }

    /**
     * Volley parses the reply into a JSONObject itself, so unlike the string-based requests, null
     * values are not rewritten and a non-JSON body fails through errorListener.
     */
    private void executePut() {
        putRequest = new JsonObjectRequest(Request.Method.PUT,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return body_content_type;
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }

        };

        putRequest.setRetryPolicy(getRetryPolicy());
        queue.add(putRequest);
        putRequest.setTag(context);
    }

    /**
     * Like executePut, but the text reply goes through getResponse, so a plain or empty success
     * body is treated as {"success": true}.
     */
    private void executePutString() {
        stringPutRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = getResponse(response);
                        onSuccessResponse(jsonObject, true);
                    }

                }, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return body_content_type;
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }

        };

        stringPutRequest.setRetryPolicy(getRetryPolicy());
        queue.add(stringPutRequest);
        stringPutRequest.setTag(context);
    }

    /**
     * Reuses postRequest, so on an instance that also posts, a cancel only reaches whichever of
     * the two was built last.
     */
    private void executeDelete() {
        showLoadingAnimation();
        postRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = getResponse(response);
                        onSuccessResponse(jsonObject, true);
                    }

                }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return myGetParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                return myGetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return body_content_type;
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }

        };
        postRequest.setRetryPolicy(getRetryPolicy());
        queue.add(postRequest);
        postRequest.setTag(context);
    }

    /**
     * Override point for request bodies: return the encoded bytes matching body_content_type, or
     * null to send no body.
     */
    protected byte[] setBody() {
        return null;
    }

    /**
     * A new map is built on each call, reading token at that moment; execute refreshes token
     * first, so each request carries the value saved when execute ran.
     */
    private Map<String, String> myGetHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Auth-Token", token);
        return headers;
    }

    private Map<String, String> myGetParams() {
        return new HashMap<String, String>();
    }

    /**
     * Makes the request time out after 20 seconds and retry up to 10 times
     */
    private DefaultRetryPolicy getRetryPolicy() {
        // One attempt plus up to 10 retries, so a request can be tried 11 times before
        // errorListener runs; Volley grows each timeout by the backoff multiplier of 1.
        return new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 10, 1f);
    }

    /**
     * Cancels every request in the shared queue tagged with that context, including those queued
     * by other instances, and drops any pending connectivity retry.
     */
    public void cancelRequest(Context activityContext) {
        queue.cancelAll(activityContext);
        unregisterConnectionReceiver();
    }

    /**
     * The reply is saved before parsing, so error replies are cached too when fileName is set.
     * Example: {"success": false, "error": {"code": 401}} sets errorCode 401, calls onError(401,
     * errors) and then dismisses the dialog even with keep_show_loading.
     */
    private void onSuccessResponse(JSONObject response, Boolean save) {
        if (fileName.length() > 0 && save) {
            saveFile(response);
        }
        parseJson(response);
        if (success && errorCode == 0)
            onSuccess();
        else
            onError(errorCode, errors);
        hideLoadingAnimation(errorCode != 0);
    }

    /**
     * Null values become empty strings by text replacement over the whole body, so {"name": null}
     * is parsed as {"name": ""}. Any text that is not a JSON object, including an empty body, is
     * treated as {"success": true}.
     */
    private JSONObject getResponse(String response) {
        try {
            String text = response.replaceAll(": null", ": \"\"").replaceAll(
                    ":null", ":\"\"");
            return new JSONObject(text);
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", true);
                success = true;
                return jsonObject;
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Only reached if building the fallback object fails; parseJson then treats the
                // null as a failure.
                return null;
            }
        }
    }

    /**
     * Override point for subclasses, which should keep setting success and errorCode. When
     * "success" is missing or not a boolean, or when "error.code" is missing, success becomes
     * false and errorCode keeps its value. That value is 0 after a live reply, so onError(0)
     * follows, or 503 for a cached replay.
     */
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            success = false;
        } else {
            try {
                success = jsonObject.getBoolean("success");
                if (success == true)
                    errorCode = 0;
                else {
                    JSONObject error = jsonObject.getJSONObject("error");
                    errorCode = error.getInt("code");
                }
            } catch (Exception e) {
                success = false;
            }
        }
    }

    private void showLoadingAnimation() {
        if (show_loading)
            progressDialog.show();
    }

    /**
     * Dismisses when the dialog is showing and either an error occurred or keep_show_loading is
     * off; a success with keep_show_loading leaves it up for the caller to close.
     */
    protected void hideLoadingAnimation(boolean error) {

        if (progressDialog.isShowing() && (!keep_show_loading || error))
            progressDialog.dismiss();
    }

    /**
     * Writes on a new thread, so the caller continues before the file exists. A "date" key holding
     * the current epoch millis is added to a copy of the object, which the caller goes on parsing,
     * before writing. If the directory cannot be created, nothing is written.
     */
    private void saveFile(JSONObject response) {
        // The copy is made on the calling thread, so the background write never touches the object
        // being parsed.
        final JSONObject result;
        try {
            result = new JSONObject(response.toString());
        } catch (JSONException e) {
            return;
        }
        Thread thread = new Thread() {
            public void run() {
                try {
                    Calendar now = new GregorianCalendar();
                    result.put("date", now.getTimeInMillis());
                    FileOutputStream outputStream;
                    if (dir.length() > 0) {
                        File currentDirectory = new File(context.getFilesDir()
                                + "/" + dir);
                        if (!(currentDirectory.exists() && currentDirectory
                                .isDirectory())) {
                            if (!currentDirectory.mkdirs())
                                return;
                        }
                        File file = new File(currentDirectory, fileName
                                + currentPage + ".json");
                        outputStream = new FileOutputStream(file);
                    } else {
                        outputStream = context.openFileOutput(fileName
                                + currentPage + ".json", Context.MODE_PRIVATE);
                    }
                    try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
                        outputStreamWriter.write(result.toString(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * available() on a local file stream gives its full length, so one read fills the buffer; the
     * saved text includes the "date" key, which the base parseJson ignores. Any failure returns
     * "".
     */
    private String loadFile() {
        try (InputStream in_s = new FileInputStream(new File(
                    context.getFilesDir(), ((dir.length() > 0) ? (dir
                    + File.separator) : "")
                    + fileName
                    + currentPage
                    + ".json"))) {
            byte[] buffer = new byte[in_s.available()];
            in_s.read(buffer);
            return new String(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The connection dialog and automatic retry happen only when the context is a foreground
     * MainActivity with showConnectionDialog set. For any other context the call just fails with
     * 503. When online, a receiver left from an earlier offline call is removed.
     */
    private boolean checkConnection() {
        hasConnection = true;
        if (!Utils.checkConnection(context)) {
            /**
             * no connection: show the dialog and retry once the connection returns
             */
            if(context instanceof MainActivity&&showConnectionDialog&&Utils.isAppOnForeground(context)) {
                ((MainActivity)context).connectionDialog.show();
                registerConnectionReceiver();
            }
            hasConnection = false;
            errorCode = 503;
        }else {
            unregisterConnectionReceiver();
        }

        return hasConnection;
    }

    /**
     * The receiver calls executeMethod rather than execute, so the token, errors and errorCode
     * from the offline attempt are not reset before the retry. It unregisters itself first, so the
     * request is sent again once, and a receiver from an earlier offline call is replaced.
     */
    private void registerConnectionReceiver() {
        unregisterConnectionReceiver();
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")&&Utils.checkConnection(context)) {
                    unregisterConnectionReceiver();
                    executeMethod();
                }
            }
        };
        // Listens for the connectivity-change broadcast on this instance's context, so the retry
        // only works while that context is alive.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectionReceiver,filter);
    }

    /**
     * The field keeps its reference after unregistering, so a second call for the same receiver
     * throws inside and the exception is only logged.
     */
    private void unregisterConnectionReceiver(){
        try{
            if(connectionReceiver!=null)
                context.unregisterReceiver(connectionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the key is missing or not numeric.
     */
    protected int getJInt(JSONObject jsonObject, String key)
    {
        try {return jsonObject.getInt(key);}
        catch (JSONException jex){return -1;}
    }

    /**
     * Returns "-" when the key is missing, which getJCalendar then hands to the date parser.
     */
    protected String getJString(JSONObject jsonObject, String key)
    {
        try {return jsonObject.getString(key);}
        catch (JSONException jex){return "-";}
    }

    /**
     * Returns false when the key is missing or not a boolean.
     */
    Boolean getJBoolean(JSONObject jsonObject, String key)
    {
        try {return jsonObject.getBoolean(key);}
        catch (JSONException jex){return false;}
    }

    /**
     * Returns 0 when the key is missing or not a number.
     */
    double getJDouble(JSONObject jsonObject, String key)
    {
        try {return jsonObject.getDouble(key);}
        catch (JSONException jex){return 0;}
    }

    /**
     * A missing key passes "-" to Utils.getTimeInMillis. If that call throws, the calendar is set
     * to -1 ms, one millisecond before the epoch, which callers can test for; a returned value is
     * used as is.
     */
    Calendar getJCalendar(JSONObject jsonObject, String key){
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTimeInMillis(Utils.getTimeInMillis(getJString(jsonObject,key)));
        }catch (Exception e){
            calendar.setTimeInMillis(-1);
        }
        return calendar;
    }

    /**
     * Same fallback as getJCalendar above, but the string is parsed with the given format.
     */
    protected Calendar getJCalendar(JSONObject jsonObject, String key, String format){
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTimeInMillis(Utils.getTimeInMillis(getJString(jsonObject,key),format));
        }catch (Exception e){
            calendar.setTimeInMillis(-1);
        }
        return calendar;
    }
}
