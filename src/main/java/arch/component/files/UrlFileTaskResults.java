/*
 * Carrier of a finished download's URL, directory path, file name and zip flag, with fields set
 * only by the constructor and read by the queue's results listener.
 */
package arch.component.files;

public class UrlFileTaskResults {
    private String mUrl;
    private String mPath;
    private String mFileName;
    private boolean mZip;

    /**
     * Private, so instances come only from create.
     */
    private UrlFileTaskResults(String url, String path, String fileName, boolean zip) {
        mUrl = url;
        mPath = path;
        mFileName = fileName;
        mZip = zip;
    }

    public static UrlFileTaskResults create(String url, String path, String fileName, boolean zip) {
        return new UrlFileTaskResults(url, path, fileName, zip);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isZip() {
        return mZip;
    }
}
