package com.pelvivio.endurance.spectatorapp.features;

import java.util.ArrayList;

/**
 * A small publish/subscribe helper in which a provider keeps the latest data and replays it on
 * resume.
 */
public class RxBinder {

    public interface Receiver<T> {
        void onProviderData(T data);
    }

    public static abstract class Provider<T> {
        protected ArrayList<Receiver<? super T>> mReceivers = new ArrayList<>();
        private T mCachedData;

        /**
         * Registering the same receiver twice is ignored, so each receiver gets every notification
         * once.
         */
        public void register(Receiver<? super T> consumer) {
            if (!mReceivers.contains(consumer)) {
                mReceivers.add(consumer);
            }
        }

        public void clearData() {
            mCachedData = null;
        }

        /**
         * Replays the cached data to the current receivers; nothing happens until notifyData has
         * run, or after clearData.
         */
        public void resume() {
            if (mCachedData != null) {
                notifyData(mCachedData);
            }
        }

        public void pause() {

        }

        /**
         * Removing the last receiver releases the provider and calls destroy(), so register again
         * before reusing it.
         */
        public void stop(Receiver<? super T> consumer) {
            int index = mReceivers.indexOf(consumer);
            if (index >= 0 && index < mReceivers.size()) {
                mReceivers.remove(index);
            }

            if (mReceivers.isEmpty()) {
                release();
            }
        }

        private void release() {
            this.mReceivers.clear();
            destroy();
        }

        public void forceRelease() {
            this.release();
        }

        /**
         * Caches the data before notifying, so receivers registered later can get it through
         * resume(). A receiver may stop itself while it is told (ArActivity's course receiver
         * does), so a copy of the list is walked.
         */
        public void notifyData(T data) {
            this.mCachedData = data;
            for (Receiver<? super T> receiver : new ArrayList<>(mReceivers)) {
                receiver.onProviderData(data);
            }
        }

        public void destroy() {

        }
    }
}
