package shadow.activenetwork.channel;

/**
 *
 * Simple Data Channel to send data to caller Activity
 *
 */
public interface DataChannel<T> {
  /**
   * Called when data is received
   */
  void onDataReceived(T data);
}
