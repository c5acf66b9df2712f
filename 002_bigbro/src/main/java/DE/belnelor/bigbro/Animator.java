package DE.belnelor.bigbro;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class coordinates the animation.
 *
 */
public class Animator extends SuspendableThread {

   public final static int DEFAULT_FPS = 30;
   
   /*
    * How many milliseconds between frames.
    */
   private long frameInterval;

   /*
    * Time when the timer was last reset.
    */
   private long startTime;
   
   /*
    * The overall time in ms for the animation.
    */
   private long duration;

   /*
    * Person type of animation objects.
    */
   private Person person;
   
   /*
    * Used to trigger regular repaints of the SpyCanvas.
    */
   private SpyCanvas canvas;

   /*
    * The vector of animation objects.
    */
   private Vector persons;
   
   /**
    * @param persons A vector of animation objects (Class Person) that support the interface
    * provided by that class.
    * @param fps Frames per second.
    */
   public Animator(Vector persons, int fps, SpyCanvas canvas) {
      if (fps < 1)
         fps = DEFAULT_FPS;
      // Integer division truncates, so 30 fps gives 33 ms rather than 33.3; fps values above 1000
      // give an interval of 0 and the loop runs without pausing.
      frameInterval = 1000 / fps;
      this.persons = persons;
      this.canvas = canvas;          
   }

   /**
    * Use this method to reset the timer, when the duration time was not properly estimated.
    *
    * @param refreshDelay The new overall duration in ms; two frame intervals are
    * subtracted from it.
    */ 
   public void resetTime(long refreshDelay) {
      // The two frame intervals are held back so the animation reaches its end slightly before the
      // new duration has passed.
      long newDuration = refreshDelay - 2 * frameInterval;
      long during = System.currentTimeMillis() - startTime;
      // The logged delay compares real elapsed time with the previous duration; a negative value
      // means the update arrived early.
      ParameterApplet.println(7, "Update delayed by " + (during - duration) + "ms");
      
      duration = newDuration;
      // Each person is reset right after startTime so that all positions count from the same
      // moment.
      startTime = System.currentTimeMillis();
      for(Enumeration e = persons.elements(); e.hasMoreElements();) {
         ((Person)e.nextElement()).resetTime();
      }
   }
   
   public void run() {
      System.out.println("Animator started");
      // The timer is started in resetTime.

      long startPicture = System.currentTimeMillis();
      while (!finishing) {
         // Now compute the position changes, naturally it would be best to have
         // one picture ready and displayed every frameInterval milliseconds.
         double hitTime = (double)(System.currentTimeMillis() - startTime) / duration;
         for(Enumeration e = persons.elements(); e.hasMoreElements();) {
            Person p = (Person)e.nextElement();
            p.computePosition(hitTime);             
         }
      
         // Paint everything into backBuffer
         canvas.newFrame();

         // Compute elapsed time for this picture and subtract from frameInterval.
         long after = System.currentTimeMillis();
         // The time spent computing and painting is subtracted from the interval, e.g. 33 ms
         // interval minus 10 ms of work sleeps 23 ms; a frame that took too long sleeps 0.
         long nextPaint = Math.max(0, startPicture + frameInterval - after);
         try {
            this.sleep(nextPaint);
         } catch (InterruptedException ie2) {
            // No problem
         }
         // The next frame is measured from after the sleep, so oversleeping shortens nothing later
         // and any drift accumulates.
         startPicture = System.currentTimeMillis();
      }
      ParameterApplet.println(-5, "Animator finished");
      // Set last, so anyone waiting on finished sees it only after the loop has fully stopped.
      finished = true;
   }

   public void smilyAnim() {
      canvas.smilyAnim();
   }
}
