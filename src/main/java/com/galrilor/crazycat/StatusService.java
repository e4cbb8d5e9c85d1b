/*
 * Fetches status data from a web server on the IntentService worker thread and reports it back
 * through the ResultReceiver that the caller puts in the intent under EXTRA_RESULT_RECEIVER.
 * onHandleIntent picks a handler by the intent action. Each handler downloads one URL and reads
 * the whole body into a string with convertInputStreamToString. It then parses the body as one
 * JSON object and copies its string fields into a Bundle sent with RESULT_OK. Any failure along
 * the way is logged and the caller gets no reply at all, so callers must not block waiting for
 * one.
 */
package com.galrilor.crazycat;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Service where we do long-running tasks.  Specific actions are performed by the different
 * Actions this IntentService can process.
 * 
 *
 */
public class StatusService extends IntentService {

    /**
     * Callers set one of these action strings on the intent; onHandleIntent compares them with
     * equals, so they must match exactly.
     */
    public static final String ACTION_GET_LATEST_SPONSOR_INFO = "com.galrilor.crazycat.statusservice.getLatestSponsorInfo";
    public static final String ACTION_GET_LATEST_NOTIFICATION = "com.galrilor.crazycat.statusservice.getLatestNotification";
    public static final String EXTRA_RESULT_RECEIVER = "com.galrilor.crazycat.statusservice.extra.result.receiver";
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_OK = 0;
    
    public StatusService() {
        // Android needs the public no-argument constructor to create the service; the name only
        // labels the worker thread.
        this("CrazyCat StatusService");
    }
    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public StatusService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing action throws, while a non-null action that matches neither constant is
        // ignored without a reply.
        if (intent.getAction() != null) {
            
            if (intent.getAction().equals(StatusService.ACTION_GET_LATEST_SPONSOR_INFO)) {
                this.handleGetLatestSponsorInfo(intent);
                
            } else if (intent.getAction().equals(StatusService.ACTION_GET_LATEST_NOTIFICATION)) {
                this.handleGetLatestNotification(intent);
            }
        } else {
            throw new NullPointerException("You must specify an Action for the StatusService.");
        }
    }
    
    /**
     * Hit the server and find the latest notifications entered.
     * @param intent
     */
    private void handleGetLatestNotification(Intent intent) {
        ResultReceiver rr = intent.getParcelableExtra(StatusService.EXTRA_RESULT_RECEIVER);

        // Every JSON field is read before the Bundle is built, so one missing key makes getString
        // throw and nothing is sent rather than a partial result.
        try {
            URL server = new URL("http://status.example/api/notifications?latest=true");
            InputStream in = server.openStream();
            String jsonResponse = this.convertInputStreamToString(in);
            StreamUtils.close(in);
            
            JSONTokener tokener = new JSONTokener(jsonResponse);
            // The cast assumes the body's top-level value is an object; an array or bare value
            // throws ClassCastException, which the catch below logs.
            JSONObject notif = (JSONObject) tokener.nextValue();
            String id = notif.getString("id");
            String title = notif.getString("title");
            String msg = notif.getString("message");
            String img = notif.getString("image");
            String ok = notif.getString("ok");
            String cancel = notif.getString("cancel");
            String url = notif.getString("url");
            Bundle resultData = new Bundle();
            resultData.putString("id", id);
            resultData.putString("title", title);
            resultData.putString("message", msg);
            resultData.putString("image", img);
            resultData.putString("ok", ok);
            resultData.putString("cancel", cancel);
            resultData.putString("url", url);
            // The Bundle keys mirror the JSON keys one to one, so the receiver reads them under
            // the same names.
            rr.send(RESULT_OK, resultData);
        } catch (Throwable t) {
            Debug.e("Error retrieving latests notification from server", t);
        }
    }
    
    /**
     * We dial up the server, determine the latest sponsor, and then let them know.
     * What to do with the result is up to the initiator of this IntentService. 
     * @param intent
     */
    private void handleGetLatestSponsorInfo(Intent intent) {
        ResultReceiver rr = intent.getParcelableExtra(StatusService.EXTRA_RESULT_RECEIVER);
        String jsonResponse = null;
        
        try {
            URL server = new URL("http://status.example/api/sponsor?latest=true");
            InputStream in = server.openStream();
            jsonResponse = this.convertInputStreamToString(in);
            StreamUtils.close(in);
            
            JSONTokener tokener = new JSONTokener(jsonResponse);
            // The same parsing rule applies here: five string fields, all required, or the whole
            // reply is dropped.
            JSONObject spons = (JSONObject) tokener.nextValue();
            String sponsorName = spons.getString("name");
            String sponsorUrl = spons.getString("url");
            String sponsorCctvUrl = spons.getString("cctvurl");
            String sponsorCctvBase64Img = spons.getString("cctvimage");
            String sponsorBase64Image = spons.getString("image");
            
            Bundle resultData = new Bundle();
            resultData.putString("name", sponsorName);
            resultData.putString("url", sponsorUrl);
            resultData.putString("cctvurl", sponsorCctvUrl);
            resultData.putString("cctvimage", sponsorCctvBase64Img);
            resultData.putString("image", sponsorBase64Image);
            // This send happens only on full success, so the receiver cannot tell a failed request
            // from one still running.
            rr.send(RESULT_OK, resultData);
        } catch (Throwable t) {
            Debug.e("Error retrieving latests sponsor from server", t);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and returns it, or returns null if reading fails.
     */
    private String convertInputStreamToString(InputStream is) {
        String ret = null;
        
        try {
            // The buffer holds 65,536 chars, and one read may fill less than that, so a
            // 100,000-char body needs at least two reads, for example 65,536 and then 34,464.
            char[] tmp = new char[1024 * 64];
            StringBuilder out = new StringBuilder();
            Reader in = new InputStreamReader(is, "UTF-8");
    
            int read;
            for (;;) {
                // read returns the number of chars copied, or -1 at end of stream; a count of 0
                // appends nothing and the loop tries again.
                read = in.read(tmp, 0, tmp.length);
                if (read > 0) {
                    out.append(tmp, 0, read);
                }
                
                if (read < 0) {
                    break;
                }
            }
            ret = out.toString();
        } catch (Throwable t) {
            Debug.e("Error reading Json Response from server", t);
            // Any text read before the error is discarded, so callers get null and never a
            // truncated body.
            ret = null;
        }
        
        return ret;
    }
    
}
