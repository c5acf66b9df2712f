/*
 * Thread base class with volatile flags that other threads set to ask it to pause, resume or stop;
 * finished is only read here.
 */
package DE.belnelor.bigbro;

public class SuspendableThread
    extends Thread
{
  protected volatile boolean suspended = false;
  protected volatile boolean finishing = false;
  protected volatile boolean finished  = false;

  public void suspend_() {
    suspended = true;
  }
  public void resume_() {
    suspended = false;
  }
  public void finish() {
    finishing = true;
  }

  public boolean isFinished() {
    return finished;
  }
}
