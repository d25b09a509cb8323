package shadow.activenetwork.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import shadow.activenetwork.io.FileUtils;

public class Download {
  /** Log Tag */
  private static final String TAG = "Download";

  /** Files Path location */
  private final File            location;

  /** List with the files url */
  private final List<String>    urlList;

  /** List with the files path */
  private final List<String>    pathList;

  /** Path name */
  private final String          path;

  /** Ok http client to download files */
  private final OkHttpClient    httpClient;

  /**
   * Downloads the list of url's and return as onNext the filePath to subscriber (Observer)
   * and in the final of completion the onCompleted will be call to notify that downloads finish
   * @param context Context.
   * @param path An path directory name to put the files.
   * @param okHttpClient Client of execute download files.
   * @param subscriber Subscriber.
   * @param urls Files url for download.
   * @return Subscription of the download.
   */
  public static Subscription files(Context context, String path,
                                   OkHttpClient okHttpClient,
                                   Observer<String> subscriber,
                                   String...urls){
    // Returns null for a null or empty url list, so callers get no Subscription and no callbacks
    // at all.
    if (urls != null && urls.length > 0){
      Download download = new Download(context, path, okHttpClient);
      return download.execute(subscriber, urls);
    }
    return null;
  }

  /**
   * Downloads the lis of url's and return as onNext the filePath and in the final of completion
   * the onCompleted will be call to notify that is now download's finish.
   * @param context Context
   * @param path An path directory name to put the files.
   * @param okHttpClient Client of execute download files.
   * @param urls Files url for download.
   * @return An observable to get the path of file and complete when download finish.
   */
  public static Observable<String> files(Context context, String path,
                                         OkHttpClient okHttpClient,
                                         String...urls){
    // Returns null instead of an empty Observable when no urls are given.
    if (urls != null && urls.length > 0){
      Download download = new Download(context, path, okHttpClient);
      return download.getObservable(urls);
    }
    return null;
  }

  /**
   * Constructor with arguments
   * @param context Context
   * @param path An path directory name to put the files.
   * @param okHttpClient Client of execute download files.
   */
  public Download(Context context, String path, OkHttpClient okHttpClient){
    this.path = path;
    this.httpClient = okHttpClient;
    this.location = FileUtils.getPath(context, path);
    this.urlList = new ArrayList<>();
    this.pathList = new ArrayList<>();
  }

  /**
   * Call to execute the download files
   * @param subscriber Observer to notify for the path of files and complete when finalize.
   * @param urls Urls list of files.
   * @return Subscription of the execution.
   */
  private Subscription execute(Observer<String> subscriber, String...urls){
    // Downloads run on the io scheduler and results are delivered on the Android main thread.
    return getObservable(urls)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber);
  }

  /**
   * Return a observable prepared for execute the download files.
   * @param urls Files to download
   * @return Observable of the download.
   */
  private Observable<String> getObservable(String...urls){
    // Reusing one Download instance resets the url list but not pathList, which keeps entries from
    // earlier calls.
    this.urlList.clear();
    this.urlList.addAll(Arrays.asList(urls));
    return Observable.just(urlList)
        .flatMapIterable(new Func1<List<String>, Iterable<String>>() {
          @Override
          public Iterable<String> call(List<String> strings) {
            return strings;
          }
        })
        .flatMap(new Func1<String, Observable<String>>() {
          @Override
          public Observable<String> call(String url) {
            return saveFile(url);
          }
        });
  }

  /**
   * An internal create observable to download a single file and returns the file path
   * @param url Url of download.
   * @return The file path.
   */
  private Observable<String> saveFile(final String url){
    // Each emission runs this block once per url; the finally part always records a path, so
    // completion is reported even for failed downloads.
    return Observable.<String>create(subscriber -> {
      boolean downloadFile = false;
      BufferedSource source = null;
      BufferedSink sink = null;
      File file = null;
      String fullPath = "";

      try {
        file = getFileInput(location, url);
        // An existing file with the same name is reused without any network call, so two urls
        // ending in the same name share one file.
        if (!file.exists()){
          source = downloadFile(httpClient, url);
          // A failed HTTP status or a missing body yields a null source, which counts as not
          // downloaded.
          if (source != null){
            //Write the file on disk if not exist
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
            sink.flush();
            downloadFile = true;
          }
        }else{
          //File exist so we not need to download.
          downloadFile = true;
        }
      } catch (IOException e) {
        Log.e(TAG, "IOException", e);
      } finally {
        // Source and sink are closed before notifying the subscriber, so the file is complete
        // when onNext delivers its path.
        closeSource(source);
        closeSink(sink);
        if (!downloadFile && sink != null){
          file.delete();
        }
        // fullPath stays an empty string when the file could not be obtained, and no onNext is
        // emitted for that url.
        if (downloadFile){
          fullPath = file.getPath();
        }
        if (downloadFile){
          //Notifies the path of the file
          subscriber.onNext(fullPath);
        }
        // onCompleted fires from whichever download finishes last, with the empty string recorded
        // for failures.
        if (addFilePath(url, fullPath)){
          //All files already downloaded.
          subscriber.onCompleted();
        }
      }
    }).onErrorResumeNext(Observable.just(null));
  }

  /**
   * An internal restricting to add the files path on each execution
   * @param file Url file.
   * @param path File path.
   * @return True if no stored path is null.
   */
  private boolean addFilePath(String file, String path){
    // Uses the position of the url in urlList; with duplicate urls indexOf returns the first match
    // for both.
    int index = urlList.indexOf(file);
    // Inserts at the index rather than replacing, so later entries shift. Inserting at index 2
    // into a list of size 1 throws IndexOutOfBoundsException.
    pathList.add(index, path);
    // Entries are never null here because fullPath starts as an empty string, so this returns true
    // after every add.
    boolean finished = true;
    for (String filePath : pathList) {
      if (filePath == null) {
        finished = false;
        break;
      }
    }
    return finished;
  }

  /**
   * Internal close the response of download
   * @param source Source of download.
   */
  private void closeSource(BufferedSource source){
    if (source == null){
      return;
    }
    try {
      source.close();
    } catch (IOException ignored) {}
  }

  /**
   * Internal close the disk writing
   * @param sink File writing.
   */
  private void closeSink(BufferedSink sink){
    if (sink == null){
      return;
    }
    try {
      sink.close();
    } catch (IOException ignored) {}
  }

  /**
   * Download the file from url using the ok http
   * @param client Client to execute.
   * @param url File url.
   * @return The buffer of the file to write into output disk.
   * @throws IOException
   */
  @Nullable
  private static BufferedSource downloadFile(OkHttpClient client, String url)
      throws IOException {
    Request request = new Request.Builder().url(url).build();
    Response response = client.newCall(request).execute();
    if (!response.isSuccessful()) {
      return null;
    }

    return response.body() != null ? response.body().source() : null;
  }

  /**
   * Returns the file for the url inside the directory
   * @param path Directory.
   * @param url Url to get the file name.
   * @throws IOException
   */
  private static File getFileInput(File path, String url) throws IOException {
    String nameFile = getFileNameFromUrl(url);
    return new File(path, nameFile);
  }

  /**
   * Retrieve the file name from url
   * @param url Url.
   * @return File name.
   */
  private static String getFileNameFromUrl(String url){
    String name = url;
    try {
      // Keeps only the text after the last slash, so "a/b/c.png" gives "c.png" and a url ending in
      // "/" gives an empty name.
      name = url.substring(url.lastIndexOf("/") + 1, url.length());
    }catch (Exception ignored){}

    return name;
  }
}
