/*
 * Base row for a person, showing an avatar, a name and a description taken from a PeopleItemInfo
 * held in mInfo. onFinishInflate finds the three views. setInfo stores the info and redraws all
 * three, while the private setters change one field on the info and redraw only that view.
 * Subclasses can override getDefaultAvatarIcon, showAvatar or showDescription, and can use
 * addProgress and showErrorMessage to reach the host activity when it is a
 * ParticipantBaseAddActivity.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ParticipantBaseAddActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PeopleItemInfo;

import rx.Observable;

public class PeopleBaseItemView<T extends PeopleItemInfo> extends LinearLayout {
    protected ImageView mAvatarImg;
    private TextView mNameTxt;
    private TextView mDescTxt;
    /**
     * Must be set through setInfo before any show method runs, because the getters read it without
     * a null check.
     */
    protected T mInfo;

    public PeopleBaseItemView(Context context) {
        super(context);
    }

    public PeopleBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeopleBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PeopleBaseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        mAvatarImg = (ImageView) findViewById(R.id.people_avatar);
        mNameTxt = (TextView) findViewById(R.id.people_name);
        mDescTxt = (TextView) findViewById(R.id.people_desc);
    }

    //-------------------------------------------------------------------------------

    protected void showInfo() {
        showAvatar();
        showName();
        showDescription();
    }

    protected void showAvatar() {
        // An empty avatar string clears the image by passing a null drawable; otherwise the
        // drawable comes from getDefaultAvatarIcon.
        if (TextUtils.isEmpty(getAvatar())) {
            showAvatar(null);
            return;
        }
        showAvatar(getDefaultAvatarIcon());
    }

    protected Drawable getDefaultAvatarIcon() {
        // Builds the drawable from the avatar string itself; subclasses can override this to
        // supply another icon.
        return IconUtils.buildAvatar(getAvatar(), 20);
    }

    protected void showAvatar(Drawable img) {
        // A missing view leaves the row unchanged instead of failing.
        if (isInvalid(mAvatarImg)) {
            return;
        }
        mAvatarImg.setImageDrawable(img);
    }

    private void showName() {
        if (isInvalid(mNameTxt)) {
            return;
        }
        mNameTxt.setText(getName());
    }

    protected void showDescription() {
        if (isInvalid(mDescTxt)) {
            return;
        }
        mDescTxt.setText(getDesc());
    }

    //---------------------------------------------------------------------------------

    protected void setInfo(T info) {
        mInfo = info;
        showInfo();
    }

    protected String getAvatar() {
        return mInfo.getAvatar();
    }

    private void setAvatar(String avatar) {
        mInfo.setAvatar(avatar);
        showAvatar();
    }

    private String getName() {
        return mInfo.getName();
    }

    private void setName(String name) {
        mInfo.setName(name);
        showName();
    }

    protected String getDesc() {
        return mInfo.getDescription();
    }

    private void setDesc(String desc) {
        mInfo.setDescription(desc);
        showDescription();
    }

    //----------------------------------------------------------------------------------------

    protected <T> Observable<T> addProgress(Observable<T> observable) {
        Context context = getContext();
        if (context instanceof ParticipantBaseAddActivity) {
            observable = ((ParticipantBaseAddActivity) context).addProgress(observable);
        }
        return observable;
    }

    protected void showErrorMessage() {
        // Does nothing when the view's context is not that activity.
        Context context = getContext();
        if (context instanceof ParticipantBaseAddActivity) {
            ((ParticipantBaseAddActivity) context).showErrorMessage();
        }
    }

    protected boolean isInvalid(View view) {
        // Only null counts as invalid here; subclasses can override this to add conditions.
        return view == null;
    }
}
