/*
 * Each advice only forwards its JoinPoint to the PluginAgent method for the same event, and all of
 * them share one agent created with the aspect. The IN_APP suffix limits every pointcut to join
 * points inside the app's package tree, so library classes implementing the same listeners are not
 * traced. Listener callbacks use execution pointcuts with @Before, so the agent sees an event
 * before the app's handler runs and even if that handler throws. Show calls use call pointcuts
 * with @AfterReturning, so the agent runs only after show returns normally.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Automatic tracing: the listener callbacks and show calls in the app's own classes, handed to PluginAgent's
 * advice methods, and each fragment's inflated layout marked as its page. Woven into the compiled classes after javac
 * (aspectj-maven-plugin in the pom).
 */
@Aspect
public class AutoTraceAspect {
    /**
     * Appended to every pointcut; its leading && joins it onto the expression.
     */
    private static final String IN_APP = " && within(com.ximalaya.ting.android..*)";

    /**
     * One instance serves every advice except the inflate advice, which calls a static PluginAgent
     * method.
     */
    private final PluginAgent pluginAgent = new PluginAgent();

    /**
     * Matches only inflate calls made inside onCreateView of Fragment subclasses. host binds the
     * fragment through this, layoutId binds the first argument, and view binds the returned root.
     */
    @AfterReturning(pointcut = "call(android.view.View android.view.LayoutInflater.inflate(int, ..))"
            + " && withincode(android.view.View android.support.v4.app.Fragment+.onCreateView(..)) && this(host) && args(layoutId, ..)"
            + IN_APP, returning = "view")
    public void afterFragmentInflate(Object host, int layoutId, View view) {
        // Runs after inflate has returned, so the root view and its context exist when it is
        // tagged with the fragment and the layout id.
        PluginAgent.setBuryPageAndLayoutTag(host, view.getContext(), view, layoutId);
    }

    /**
     * The + matches every implementing class, anonymous ones included.
     */
    @Before("execution(void android.view.View.OnClickListener+.onClick(android.view.View))" + IN_APP)
    public void onClick(JoinPoint joinPoint) {
        pluginAgent.onClick(joinPoint);
    }

    @Before("execution(boolean android.view.View.OnLongClickListener+.onLongClick(android.view.View))" + IN_APP)
    public void onLongClick(JoinPoint joinPoint) {
        pluginAgent.onLongClick(joinPoint);
    }

    @Before("execution(void android.widget.AdapterView.OnItemClickListener+.onItemClick(android.widget.AdapterView, android.view.View, int, long))" + IN_APP)
    public void onItemClick(JoinPoint joinPoint) {
        pluginAgent.onItemLick(joinPoint);
    }

    @Before("execution(void android.widget.CompoundButton.OnCheckedChangeListener+.onCheckedChanged(android.widget.CompoundButton, boolean))" + IN_APP)
    public void onCheckedChanged(JoinPoint joinPoint) {
        pluginAgent.onCheckedChanged(joinPoint);
    }

    /**
     * Kept separate from the CompoundButton advice because RadioGroup's listener passes the
     * checked id, not a boolean.
     */
    @Before("execution(void android.widget.RadioGroup.OnCheckedChangeListener+.onCheckedChanged(android.widget.RadioGroup, int))" + IN_APP)
    public void rGOnCheckedChanged(JoinPoint joinPoint) {
        pluginAgent.rGOnCheckedChanged(joinPoint);
    }

    /**
     * Only the start and stop of a seek are traced; progress changes in between are not.
     */
    @Before("execution(void android.widget.SeekBar.OnSeekBarChangeListener+.onStartTrackingTouch(android.widget.SeekBar))" + IN_APP)
    public void seekBarStartTrack(JoinPoint joinPoint) {
        pluginAgent.seekBarStartTrack(joinPoint);
    }

    @Before("execution(void android.widget.SeekBar.OnSeekBarChangeListener+.onStopTrackingTouch(android.widget.SeekBar))" + IN_APP)
    public void seekBarStopTrack(JoinPoint joinPoint) {
        pluginAgent.seekBarStopTrack(joinPoint);
    }

    /**
     * A call pointcut is woven at the calling site, so only shows called from app code are seen.
     */
    @AfterReturning("call(void android.app.Dialog+.show())" + IN_APP)
    public void afterDialogShow(JoinPoint joinPoint) {
        pluginAgent.afterDialogShow(joinPoint);
    }

    @AfterReturning("call(void android.support.v4.app.DialogFragment+.show(android.support.v4.app.FragmentManager, String))" + IN_APP)
    public void afterDFShow(JoinPoint joinPoint) {
        pluginAgent.afterDFShow(joinPoint);
    }

    @AfterReturning("call(void android.support.v4.app.DialogFragment+.showNow(android.support.v4.app.FragmentManager, String))" + IN_APP)
    public void afterDFShowNow(JoinPoint joinPoint) {
        pluginAgent.afterDFShowNow(joinPoint);
    }

    /**
     * This show overload takes a transaction and returns an int, so it needs its own pointcut next
     * to the other two DialogFragment entry points.
     */
    @AfterReturning("call(int android.support.v4.app.DialogFragment+.show(android.support.v4.app.FragmentTransaction, String))" + IN_APP)
    public void afterDFShowT(JoinPoint joinPoint) {
        pluginAgent.afterDFShowT(joinPoint);
    }

    @AfterReturning("call(void android.widget.PopupWindow+.showAtLocation(android.view.View, int, int, int))" + IN_APP)
    public void afterShowAtLocation(JoinPoint joinPoint) {
        pluginAgent.afterShowAtLocation(joinPoint);
    }

    /**
     * A call pointcut names an exact parameter list, so the one-, three- and four-argument
     * showAsDropDown overloads are each matched separately.
     */
    @AfterReturning("call(void android.widget.PopupWindow+.showAsDropDown(android.view.View, int, int))" + IN_APP)
    public void popShowAsDrop(JoinPoint joinPoint) {
        pluginAgent.popShowAsDrop(joinPoint);
    }

    @AfterReturning("call(void android.widget.PopupWindow+.showAsDropDown(android.view.View, int, int, int))" + IN_APP)
    public void popShowAsDrop4Args(JoinPoint joinPoint) {
        pluginAgent.popShowAsDrop4Args(joinPoint);
    }

    @AfterReturning("call(void android.widget.PopupWindow+.showAsDropDown(android.view.View))" + IN_APP)
    public void afterShowAsDrop1Args(JoinPoint joinPoint) {
        pluginAgent.afterShowAsDrop1Args(joinPoint);
    }
}
