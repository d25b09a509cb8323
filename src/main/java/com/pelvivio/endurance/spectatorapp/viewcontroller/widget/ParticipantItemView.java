/*
 * A generic participant row that adapts PeopleBaseItemView to the IModelView binding interface;
 * binding a model simply hands it to setInfo.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;

public class ParticipantItemView<T extends ParticipantItemInfo> extends PeopleBaseItemView<T> implements IModelView<T> {

    public ParticipantItemView(Context context) {
        super(context);
    }

    public ParticipantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticipantItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBind(T info) {
        setInfo(info);
    }


}
