/*
 * Process-wide set of three Handlers: one on a background worker HandlerThread, one on the main
 * looper and one on a second controller HandlerThread. Both threads start in the constructor,
 * which runs once, when getInstance first touches InstanceHolder.
 */
package app.ads3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadHub {
  public abstract static class InstanceHolder {
    public static final ThreadHub INSTANCE = new ThreadHub();
    public static ThreadHub getInstance() {
      return INSTANCE;
    }
  }

  public final Handler ioHandler;
  public final Handler mainHandler;
  public final Handler controllerHandler;

  public static ThreadHub getInstance() {
    return InstanceHolder.getInstance();
  }

  public Handler getIoHandler() {
    return ioHandler;
  }

  public Handler getMainHandler() {
    return mainHandler;
  }

  public ThreadHub() {
    HandlerThread workerThread = new HandlerThread("example.adsdk");
    workerThread.start();
    // getLooper waits until the started thread has prepared its looper.
    this.ioHandler = new Handler(workerThread.getLooper());
    this.mainHandler = new Handler(Looper.getMainLooper());
    HandlerThread controllerThread = new HandlerThread("example.adsdk.controller");
    controllerThread.start();
    this.controllerHandler = new Handler(controllerThread.getLooper());
  }
}
