/*
 * Navigation target that opens a URL in BrowserActivity. The constructor passes the URL string to
 * Navigation as its entity and builds the intent straight away, so setId can always attach the
 * tile id as an extra.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.content.Intent;

import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.BrowserActivity;

public class Link extends Navigation<String, Intent> {
    public static final String LINK = "Link";
    public static final String TILE_ID = "ID";

    private Context mContext;

    public Link(String module, Context context) {
        super(module);
        mContext = context;
        mTarget = buildIntent();
    }

    @Override
    public void setId(String id) {
        mId = id;
        mTarget.putExtra(TILE_ID, id);
    }

    private Intent buildIntent() {
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_LOAD_URL, mEntity);
        // Every link carries the same event label extra, whatever its URL.
        intent.putExtra(BrowserActivity.EXTRA_FLURRY_EVENT, "Open Register Link");
        return intent;
    }
}
