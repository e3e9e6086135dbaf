/*
 * Fragment base that keeps the application context and, if a subclass returns a URI from
 * getObserveUri, watches it for content changes between onCreate and onDestroy. Changes arrive on
 * the app's main handler and are passed to onContentChanged, which subclasses override to react.
 */
package com.evledex.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.evledex.SygApp;

import java.lang.reflect.Field;

/**
 * 监听uri变化的fragment
 * <p/>
 * 内部已订阅uri变化，如果返回值非null，则在uri发生变化时，会回调onContentChanged
 */
public abstract class UriObserverFragment extends Fragment {

    /**
     * Built with the main handler, so onContentChanged always runs on the main thread.
     */
    UriChangeObserver observer = new UriChangeObserver(SygApp.getMainHandler());
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept instead of the activity, so it stays valid after the
        // activity is destroyed.
        context = getActivity().getApplicationContext();
        Uri uri = getObserveUri();
        if (uri != null) {
            context.getContentResolver().registerContentObserver(
                    uri, false, observer);
        }
        new StringBuilder("onCreate:").append(getClass().getSimpleName());
    }

    /**
     * The default null means nothing is registered; getObserveUri is called again in onDestroy, so
     * it must return the same answer both times.
     */
    protected Uri getObserveUri() {
        return null;
    }

    @Override
    public void onDestroy() {
        new StringBuilder("onDestroy:").append(getClass().getSimpleName());
        if (getObserveUri() != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    protected void onContentChanged() {
    }

    /**
     * 通过反射将{@link Fragment}内部的mChildFragmentManager置为null
     */
    @Override
    public void onDetach() {
        // The field name is looked up at run time; if it is missing or cannot be set, the failure
        // is rethrown as a RuntimeException.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private final class UriChangeObserver extends ContentObserver {

        public UriChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Forwards every change notification at the observed URI to the subclass hook,
            // ignoring selfChange.
            onContentChanged();
        }
    }
}
