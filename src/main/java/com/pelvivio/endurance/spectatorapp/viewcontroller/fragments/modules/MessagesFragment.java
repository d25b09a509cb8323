/*
 * Shows the message list and lets a presenter drive it. onCreateView inflates the layout and calls
 * initUI, which wires an EmptyRecyclerView to a ModelAdapter and an empty-state view, then
 * attaches a MessageListPresenter built on the MessageRepository singleton. The presenter pushes
 * data through onBind or showMessages into the adapter and toggles the inherited loading indicator
 * through showLoading and hideLoading. It also reports unread changes, which are forwarded to
 * HomeActivity. onDestroyView detaches the presenter from this view.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.message.MessageContract;
import com.pelvivio.endurance.spectatorapp.model.message.MessageListPresenter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.ModelAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;

import java.util.List;

/**
 * Shows the list of messages
 */
public class MessagesFragment extends ModuleFragment
        implements MessageContract.ListView{
    private static final String TAG = "MessagesFragment";

    private EmptyRecyclerView mMessageListView;

    private ModelAdapter<Message> mAdapter;

    private MessageContract.ListPresenter mPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView){
        // The adapter is created before the presenter is attached, so data the presenter delivers
        // during takeView finds an adapter to hold it.
        mAdapter = new ModelAdapter<>(R.layout.message_list_item);
        mMessageListView = (EmptyRecyclerView) rootView.findViewById(R.id.message_list);
        View emptyView = rootView.findViewById(R.id.empty_view);
        initEmptyView(emptyView);
        mMessageListView.setEmptyView(emptyView);
        mMessageListView.setAdapter(mAdapter);
        setPresenter(new MessageListPresenter(MessageRepository.getInstance()));
    }

    /**
     * Fills the empty-state icon and description texts; a layout without an empty view is skipped.
     */
    private void initEmptyView(View emptyView){
        if(emptyView == null){
            return;
        }
        TextView noMessageIcon = (TextView) emptyView.findViewById(R.id.empty_icon);
        noMessageIcon.setText(R.string.messages_empty_icon);
        TextView noMessageDescription = (TextView) emptyView.findViewById(R.id.empty_description);
        noMessageDescription.setText(R.string.message_empty_description);
        // findViewById matches a view's own id, so this makes emptyView itself visible.
        emptyView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Detaching stops the presenter calling into a view hierarchy that no longer exists; the
        // presenter reference itself is kept.
        if(mPresenter != null){
            mPresenter.dropView(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(MessageContract.ListPresenter presenter) {
        // initUI runs on every onCreateView, so a previous presenter is detached before being
        // replaced and never keeps a reference to this view.
        if(mPresenter != null){
            mPresenter.dropView(this);
        }
        mPresenter = presenter;
        mPresenter.takeView(this);
    }

    @Override
    public void showMessages(List<Message> messages) {
        // Data that arrives before onCreateView has built the adapter is ignored.
        if(mAdapter != null) {
            mAdapter.setData(messages);
        }
    }

    @Override
    public void updateUnreadCount() {
        // getActivity is null when detached, and any host other than HomeActivity is ignored.
        FragmentActivity activity = getActivity();
        if(activity instanceof HomeActivity){
            ((HomeActivity)activity).updateMessageUnread();
        }
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        endLoading();
    }

    @Override
    public void onBind(List<Message> messages) {
        showMessages(messages);
    }
}
