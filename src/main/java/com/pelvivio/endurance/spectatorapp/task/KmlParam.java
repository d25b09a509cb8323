/*
 * Identifies one KML download by its URL and optional save name. It is the map key in
 * KmlDownloadQueue.DownloadResults and the result a KmlTask reports. Equality and the hash code
 * cover both fields and accept null in either, so keys built separately from the same URL and name
 * find the same map entry. A key from createEmpty has no URL and reports canDownload false.
 */
package com.pelvivio.endurance.spectatorapp.task;

import android.net.Uri;

import java.io.Serializable;

class KmlParam implements Serializable {

    private final Uri url;

    private String saveName;

    KmlParam(Uri url, String saveName) {
        this.url = url;
        this.saveName = saveName;
    }

    static KmlParam createEmpty() {
        return new KmlParam(null, null);
    }

    boolean canDownload() {
        return url != null;
    }

    Uri getUrl() {
        return url;
    }

    String getSaveName() {
        return saveName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        KmlParam kmlParam = (KmlParam) o;

        if (url != null ? !url.equals(kmlParam.url) : kmlParam.url != null) {
            return false;
        }
        return saveName != null ? saveName.equals(kmlParam.saveName) : kmlParam.saveName == null;

    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (saveName != null ? saveName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("KmlParam{");
        sb.append("url=").append(url);
        sb.append(", saveName='").append(saveName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
