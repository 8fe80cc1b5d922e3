package com.ximalaya.ting.android.framework.view.a;

public class ViewActions {

    /**
     * A piece of work handed to be run later (e.g. once the user has agreed).
     */
    public interface Task {
        void execute();
    }
}
