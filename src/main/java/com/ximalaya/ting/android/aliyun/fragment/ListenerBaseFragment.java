/*
 * Keeps a fragment stack that notifies registered listeners each time its view is initialised. The
 * list is created on first add, and duplicates or null listeners are ignored.
 */
package com.ximalaya.ting.android.aliyun.fragment;

import android.os.Bundle;

import com.ximalaya.ting.android.framework.fragment.FragmentStack;

import java.util.ArrayList;
import java.util.List;

public class ListenerBaseFragment extends FragmentStack {
    private List<Listener> listeners;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Listeners hear about the update only after the superclass has finished building the
        // view.
        notifyListeners();
    }


    private void notifyListeners() {
        if (listeners != null) {
            // A copy, so a listener may remove itself while it is notified.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onUpdate();
            }
        }
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            // The list is created lazily, so notifyListeners and removeListener must allow for it
            // being null.
            if (listeners == null) {
                listeners = new ArrayList<>();
                listeners.add(listener);
            } else {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Removing a null or unregistered listener does nothing.
     */
    public void removeListener(Listener listener) {
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface Listener {
        void onUpdate();
    }
}
