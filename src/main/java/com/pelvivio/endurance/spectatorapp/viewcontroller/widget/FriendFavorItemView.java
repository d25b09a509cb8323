/*
 * A friend list item that reuses PeopleBaseItemView's display, but loads the avatar from a URL
 * cropped to a circle and capitalises the description. Binding stores a FriendItemInfo through
 * setInfo. dateChanges turns each click on the view into the info bound at that moment.
 * enterParticipantDetails opens the participant detail screen with that info's id and name.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.CircleTransform;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IDataObserver;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.FriendItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.functions.Func1;

public class FriendFavorItemView extends PeopleBaseItemView<FriendItemInfo> implements IModelView<FriendItemInfo>,
        IDataObserver<FriendItemInfo> {

    private static final String TAG = "FriendFavorItemView";

    public FriendFavorItemView(Context context) {
        super(context);
    }

    public FriendFavorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendFavorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FriendFavorItemView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void showAvatar() {
        String url = getAvatar();
        // A null or empty URL falls back to showAvatar(null), the base class's path for no image.
        if (TextUtils.isEmpty(url)) {
            showAvatar(null);
        } else {
            // CircleTransform crops the loaded image to a circle before FileManager puts it into
            // mAvatarImg.
            FileManager.loadUrl(url).transform(new CircleTransform(getContext())).into(mAvatarImg);
        }
    }

    public void enterParticipantDetails() {
        // Nothing happens until info is bound, so the activity never receives a missing id.
        if(mInfo == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ParticipantDetailsActivity.class);
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, mInfo.getId());
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_NAME, mInfo.getName());
        getContext().startActivity(intent);
    }

    @Override
    protected String getDesc() {
        return StringUtils.capitalize(super.getDesc());
    }

    @Override
    public void onBind(FriendItemInfo info) {
        setInfo(info);
    }

    @Override
    public Observable<FriendItemInfo> dateChanges() {
        // mInfo is read at click time, not at subscription time, so a recycled view emits its
        // newly bound info. The value is null if nothing has been bound.
        return RxView.clicks(this).map(
                new Func1<Void, FriendItemInfo>() {
                    @Override
                    public FriendItemInfo call(Void aVoid) {
                        return mInfo;
                    }
                }
        );
    }
}
