/*
 * Runs submitted Runnables on one fixed pool of 5 threads shared across the process, reached
 * through a lazily created singleton. Threads come from a factory that names them with a running
 * counter.
 */
package com.ximalaya.android.xchat.threadpool;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池类
 */
public class TaskExecutor {

  /**
   * The pool is static and created when the class loads; with 5 threads, further tasks wait in the
   * pool's queue.
   */
  private static ExecutorService executor = Executors
      .newFixedThreadPool(5, new NamedThreadFactory("simple-task-"));

  private TaskExecutor() {

  }

  /**
   * The holder idiom creates the instance on the first getInstance call, and class loading makes
   * that creation thread-safe.
   */
  private static class SingletonHolder {
    private static final TaskExecutor instance = new TaskExecutor();
  }

  public static TaskExecutor getInstance() {
    return SingletonHolder.instance;
  }

  public void execute(Runnable r) {
    // submit wraps the task in a Future that is discarded, so an exception thrown by the task
    // stays in that Future and is not reported.
    executor.submit(r);
  }

  static class NamedThreadFactory implements ThreadFactory {

    private String prefix = "";
    private AtomicInteger counter = new AtomicInteger(0);

    public NamedThreadFactory(String prefix) {
      this.prefix = prefix;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
      // Names run "xchat-simple-task-0", "xchat-simple-task-1" and so on; the counter only grows,
      // so replaced threads get new numbers.
      return new Thread(r, "xchat-" + prefix + counter.getAndIncrement());
    }
  }
}
