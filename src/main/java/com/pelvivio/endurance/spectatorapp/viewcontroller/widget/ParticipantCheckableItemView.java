/*
 * Base for participant rows that carry a checked flag alongside the participant data. onBind
 * stores the Checkable and hands its inner info to the parent's setInfo. showInfo is extended so
 * subclasses redraw their check indicator in showChecked. Subclasses define what counts as a check
 * in createItemChecks; dateChanges republishes each check as the bound Checkable, so observers
 * receive the whole item.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.ICheckableView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IDataObserver;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.functions.Func1;

public abstract class ParticipantCheckableItemView<T extends ParticipantItemInfo >
    extends PeopleBaseItemView<T>
        implements ICheckableView<T>, IDataObserver<Checkable<T>> {
    /**
     * The click stream is cached and shared, so several subclass chains can listen to taps through
     * one RxView listener.
     */
    private Observable<Void> mItemClicks;
    private Observable<Boolean> mItemChecks;
    protected Checkable<T> mCheckableItem;

    public ParticipantCheckableItemView(Context context) {
        super(context);
    }

    public ParticipantCheckableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantCheckableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParticipantCheckableItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onBind(Checkable<T> data) {
        setItem(data);
    }

    private void setItem(Checkable<T> item) {
        mCheckableItem = item;
        setInfo(item.getInfo());
    }

    protected boolean isChecked() {
        // An unbound row reports unchecked, and setChecked on it does nothing.
        if ((mCheckableItem == null)) {
            return false;
        }
        return mCheckableItem.isChecked();
    }

    protected void setChecked(boolean checked) {
        if (mCheckableItem == null) {
            return;
        }

        mCheckableItem.setChecked(checked);
    }

    @Override
    protected void showInfo() {
        super.showInfo();
        showChecked();
    }

    protected abstract void showChecked();

    @Override
    protected String getDesc() {
        // Prefixes the parent's description with the bib label and a space.
        return getContext().getString(R.string.participant_details_bib) + " " + super.getDesc();
    }

    @Override
    public Observable<Checkable<T>> dateChanges() {
        // Emits mCheckableItem as it is at the time of each check, not as it was at bind time.
        // After a rebind to another item, later checks report the new item.
        return itemChecks().map(new Func1<Boolean, Checkable<T>>() {
            @Override
            public Checkable<T> call(Boolean aBoolean) {
                return mCheckableItem;
            }
        });
    }

    /**************************************
       Check logic
     ***************************************/
    protected abstract Observable<Boolean> createItemChecks();

    protected Observable<Boolean> itemChecks() {
        if (mItemChecks == null) {
            // share() keeps a single upstream subscription however many subscribers there are, and
            // caching it gives every caller the same stream.
            mItemChecks = createItemChecks().share();
        }
        return mItemChecks;
    }

    protected Observable<Void> itemClicks() {
        if (mItemClicks == null) {
            mItemClicks = RxView.clicks(this).share();
        }
        return mItemClicks;
    }
}
