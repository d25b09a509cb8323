/*
 * Callback reporting whether a URL file is present, together with its request details.
 */
package arch.component.files;

public interface UrlFileListener {
    void onUrlFileDownload(boolean downloaded, String url, String path, String name, boolean zip);
}
