package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * This class is just a wrapper that hide all the details about communicating with the back-end servers
 * it expose high level functions to add, remove, update and get tags and wrap all the RALNEVAN api
 * calls and capture all error if may occur
 *
 */
public class RalnevanTagManager {

    private static final String TAG = "RalnevanTagManager";

    /**
     * Create part of the tag query
     *
     * @param tags - tags list.
     * @return the tag part of the query string
     */
    public static String getTagString(String[] tags) {
        // Returns "&tag=" with an empty value for null or empty input, so the result is never an
        // empty string. For {"a b","c"} the result is "&tag=a+b&tag=c".
        if (tags == null || tags.length == 0)
            return "&tag=";

        String ret = "";
        for (String element : tags) {
            // This is the one-argument URLEncoder.encode, which uses the platform default charset.
            ret += "&tag=" + URLEncoder.encode(element);
        }

        return ret;
    }


    /**
     * Sends an add or set tag request to the tagging API.
     *
     * @param context -
     * @param tagQueryString - the actual String that contains all the tags
     * @param action - "add" or "set"
     * @return true if the server answered with 204, otherwise false
     */
    private static boolean sendTagsToServer(Context context, String tagQueryString,String action)
    {
        //tag only if the SDK is registered
        if (SdkData.getXid(context) != null && tagQueryString.length() > 0)  {
            // The request is sent only when an XID is stored and the query is non-empty. A non-204
            // answer, a malformed URL or an I/O error all give false.
            String xid = SdkData.getXid(context);
            String appKey = SdkData.getAppKey(context);

            try {
                Logger.d(TAG, action + " tag/s = " + tagQueryString+" with xid = "+SdkData.getXid(context)+" and appKey "+appKey);

                //build query string
                String query = Endpoint.getInstance(context).getTaggingURL() + xid + "/"+action+"tag?" +"appKey=" +
                    appKey + tagQueryString;
                Logger.d(TAG, "Tag query: " + query);
                //post request
                HttpHelper.Response response = HttpHelper.post(query);
                Logger.d(TAG, "Response from add tag is : " +response.toString());              
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
                {
                    return true;
                }

            } catch (MalformedURLException e) {
                Logger.e(TAG, action+" Tag failed", e);
            } catch (IOException e) {
                Logger.e(TAG, action+"Tag failed", e);
            }

        }

        return false;

    }
    /**
     * Add tag operation is responsible of adding new tags to the previous set.
     *
     * @param context
     * @param tagQueryString the tag part of the query, see {@link #getTagString(String[])}
     *
     * @return true if the operation was successful (e.g response code 204) otherwise false for all other cases.
     */
    public static boolean addTag(Context context, String   tagQueryString){
        return sendTagsToServer(context,tagQueryString,"add");

    }
    /**
     * TAG - "Applications should be able to add and overwrite a device's entire list of tags."
     *
     * @param context
     * @param tagQueryString the tag part of the query, see {@link #getTagString(String[])}
     * @return true if the operation was successful (e.g response code 204) otherwise false
     */
    public static boolean setTag(Context context, String tagQueryString) {

        return sendTagsToServer(context,tagQueryString,"set");


    }

    /**
     * Un tag operation is responsible of remove set of tags from the previous set of tags
     *
     * @param context
     * @param tags    the tag part of the query, see {@link #getTagString(String[])}
     * @return true if the operation was succeed (e.g response code 204) otherwise false for all other cases.
     */
    public static boolean unTag(Context context, String tags) {
        //untag only if no update is pending and the SDK is registered
        if(!isUpdateQueueEmpty(context)){
            Logger.i(TAG, "||||| unTag failed update in progress |||||");
            return false;
        }
        if (SdkData.getXid(context) != null && tags.length() > 0) {
            try {
                String query = Endpoint.getInstance(context).getTaggingURL() + SdkData.getXid(context) + "/" + "untag?" + "appKey=" +
                        SdkData.getAppKey(context) + tags;

                Logger.d(TAG, "unTag query: " + query);

                HttpHelper.Response resp = HttpHelper.post(query);

                if (resp.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    Logger.d(TAG, "unTag Succeed");
                    return true;
                }

            } catch (MalformedURLException e) {
                Logger.e(TAG, "UnTag failed", e);
            } catch (IOException e) {
                Logger.e(TAG, "UnTag failed", e);
            }

        }

        return false;
    }


    /**
     * TAG - "applications need to have the capability to retrieve and view a listing of a device's tags from the server."
     *
     * @param oldAppKey app key the tags are stored under
     * @param oldXID    XID the tags are stored under
     * @return the tags, or null if they could not be retrieved
     */
    public static ArrayList<String> getTags(Context context, String oldAppKey, String oldXID) {

        // Queries the tags stored under the given key and XID, which need not be the current ones.
        // Any exception, including malformed JSON, gives null. An empty list means the device has
        // no tags.
        String query = Endpoint.getInstance(context).getTaggingURL() + oldXID + "/tags?" +
                "appKey=" + oldAppKey;
        Logger.d(TAG, "getTags query: " + query);
        ArrayList<String> tagsList = new ArrayList<String>();
        try {
            HttpHelper.Response response = HttpHelper.get(query);
            Logger.i(TAG, "Get Tags response: " + response.toString());
            // A 204 normally has no body, so parsing it fails and the result comes back as null.
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK
                    || response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                JSONObject json = new JSONObject(response.getResponseMessage());
                JSONArray jsonArray = new JSONArray(json.getString("tags"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    tagsList.add(jsonArray.get(i).toString());
                }

                return tagsList;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Get tags failed: ", e);
        }

        return null;
    }

    /**
     * Check if update queue is empty or if there is an update requests pending
     *
     * @return true if update queue doesn't contain any update request, otherwise false
     */
    static boolean isUpdateQueueEmpty(Context context) {
        // The queue counts as empty when it holds fewer than one element.
        return (RegistrationQueueManger.getRegistrationQueue(context).elementCount() < 1);
    }


}
