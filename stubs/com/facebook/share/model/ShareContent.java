// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareContent (not served;
// sharing needs Facebook's app and servers): the base type of what a ShareDialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
