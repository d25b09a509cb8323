/*
 * Forwards data to a Context that itself implements DataChannel, calling its onDataReceived on
 * each send.
 */
package shadow.activenetwork.channel;

import android.content.Context;

/**
 * Simple send to Channel to receive the data
 *
 */
public class DataChannelSender<T> {
  private DataChannel<T> _dataChannel;

  private DataChannelSender (DataChannel<T> dataChannel) {
    _dataChannel = dataChannel;
  }

  /**
   * Returns null unless the context implements DataChannel, so callers must check before calling
   * send.
   */
  public static <D> DataChannelSender<D> of(Context context){
    if (context instanceof DataChannel){
       return new DataChannelSender<>((DataChannel<D>) context);
    }
    return null;
  }

  public void send(T data){
    if (_dataChannel != null){
      _dataChannel.onDataReceived(data);
    }
  }
}
