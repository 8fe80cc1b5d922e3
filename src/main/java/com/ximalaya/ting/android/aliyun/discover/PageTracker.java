/*
 * Keeps one instance, created on first use through a nested holder class, that maps tab indexes 0
 * to 3 to a pair of page-view and page-exit trace events. onPageChanged sends the entered page's
 * view event before the previous page's exit event. It sends nothing when the index has not
 * changed.
 */
package com.ximalaya.ting.android.aliyun.discover;

import com.ximalaya.ting.android.xmtrace.XmTraceApi.TraceEventBuilder;

/**
 * Sends show and exit trace events when the discover tab changes
 */
class PageTracker {

    public static class SingletonHolder{
        public static final PageTracker INSTANCE = new PageTracker();
    }

    public static PageTracker getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void onPageChanged(int newPage, int oldPage) {

        // Indexes outside 0 to 3, such as the -1 DiscoverFragment passes for an activity tab,
        // match no case, so moving from 0 to -1 sends only the recommend exit.
        if (newPage != oldPage) {

            //new page enter
            switch (newPage) {
                case 0:
                    trackRecommendShow();
                    break;
                case 1:
                    trackCategoryShow();
                    break;
                case 2:
                    trackSpecialShow();
                    break;
                case 3:
                    trackRankShow();
                    break;
            }

            //old page exit
            switch (oldPage) {
                case 0:
                    trackRecommendExit();
                    break;
                case 1:
                    trackCategoryExit();
                    break;
                case 2:
                    trackSpecialExit();
                    break;
                case 3:
                    trackRankExit();
                    break;
            }
        }
    }

    //推荐
    private void trackRecommendShow() {
        // Each event uses a new builder. A show event carries a page id and a name that is
        // repeated as the currPage parameter, and its exit event uses an id one higher, here 30793
        // and 30794.
        new TraceEventBuilder()
                .pageView(30793, "recAlbums")
                .putParam("currPage", "recAlbums")
                .send();
    }

    //推荐退出
    private void trackRecommendExit() {
        new TraceEventBuilder()
                .pageExit(30794)
                .send();
    }

    //分类
    private void trackCategoryShow() {
        new TraceEventBuilder()
                .pageView(30822, "category")
                .putParam("currPage", "category")
                .send();
    }

    //分类退出
    private void trackCategoryExit() {
        new TraceEventBuilder()
                .pageExit(30823)
                .send();
    }

    //听单
    private void trackSpecialShow() {
        new TraceEventBuilder()
                .pageView(30825, "special")
                .putParam("currPage", "special")
                .send();
    }

    //听单退出
    private void trackSpecialExit() {
        new TraceEventBuilder()
                .pageExit(30826)
                .send();
    }

    //排行
    private void trackRankShow() {
        new TraceEventBuilder()
                .pageView(30828, "rank")
                .putParam("currPage", "rank")
                .send();
    }

    //排行退出
    private void trackRankExit() {
        new TraceEventBuilder()
                .pageExit(30829)
                .send();
    }
}
