/*
 * A search-result row that forwards a tap anywhere on the row to the action text view inherited
 * from ParticipantEditableItemView. It also overrides the default avatar drawable.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observer;

public class ParticipantSearchTpsItemView extends ParticipantEditableItemView<ParticipantItemInfo> {

    public ParticipantSearchTpsItemView(Context context) {
        super(context);
    }

    public ParticipantSearchTpsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantSearchTpsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticipantSearchTpsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs after super.onFinishInflate, so the base class has already inflated the row
        // when the click subscription is made.
        initAction();
    }

    private void initAction() {
        // Each tap on the row calls performClick on mActionTxt, which runs whatever click handling
        // that view has. If mActionTxt is null the tap is ignored, and the empty callbacks mean
        // completion and errors are ignored too.
        RxView.clicks(this).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                if (mActionTxt != null) {
                    mActionTxt.performClick();
                }
            }
        });
    }


    @Override
    protected Drawable getDefaultAvatarIcon() {
        // The default avatar is built by IconUtils from getAvatar() and the value 20, instead of
        // using the base class's drawable.
        return IconUtils.buildAvatar(getAvatar(), 20);
    }
}
