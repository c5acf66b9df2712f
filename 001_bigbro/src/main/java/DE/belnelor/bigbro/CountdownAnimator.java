package DE.belnelor.bigbro;

import java.util.Enumeration;
import java.util.Vector;

/** Animator class for CountdownApplet.
 */
public class CountdownAnimator extends SuspendableThread {
    
    public final static int DEFAULT_FPS = 30;
    
    /**
     * frameDelay is in milliseconds; integer division truncates, so 30 fps gives 33 ms, not 33.3.
     */
    private long frameDelay,
        nextFrameTime, // time when next frame should be displayed
        currentDelay;   // delay of current frame
    private int yieldCounter; // countdown to switch back from
    // waiting to waiting+yielding
    private int nextDigitIndex;
    private CountdownApplet applet;
    private CountdownCanvas canvas;
    private Vector digits;
    private long spareTimeA, spareTimeB; // time spare for other processes
    
    /** Creates a new CountdownAnimator with the given framerate (frames per
     * second). If the framerate is below 1, DEFAULT_FPS is used.
     */
    public CountdownAnimator(Vector digits, int fps, CountdownApplet applet, CountdownCanvas canvas) {
        if (fps < 1)
            fps = DEFAULT_FPS;
        this.frameDelay = 1000 / fps;
        this.currentDelay = frameDelay; // init timer
        
        this.canvas = canvas;
        this.applet = applet;
        this.digits = digits;
    }
    
    public void run() {
        nextFrameTime = System.currentTimeMillis();
        int counter = 0;
        nextDigitIndex = 6;
        yieldCounter = 10;
        Vector toDelete = new Vector();
        
        // The digit list is only modified after the enumeration ends, because removing an element
        // while enumerating a Vector can skip the next element.
        while (!finishing) {
            counter++;
            Enumeration e = digits.elements();
            while (e.hasMoreElements()) {
                CountdownDigits cd = (CountdownDigits) e.nextElement();
                if (!cd.compute()) {
                    // digit left screen
                    toDelete.addElement(cd);
                }
            }
            if (!toDelete.isEmpty()) {
                removeDeadDigits(toDelete);
            }
            
            // applet.tick() runs only every 21st frame; tick() itself catches up on every whole
            // second that has passed, so a slow call rate loses no seconds.
            if (counter > 20) {
                applet.tick();
                counter = 0;
            }
            
            delayMe();
            canvas.newFrame();
        }
        canvas.newFrame();
        finished = true;
    }
    
    protected void removeDeadDigits(Vector v) {
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            digits.removeElement(e.nextElement());
            // Each removed digit is replaced at once, so the number of sprites stays the same. The
            // index cycles 6, 7, 8, 9, 0, 1, and so on.
            digits.addElement(new CountdownDigits(applet, canvas, nextDigitIndex++));
            if (nextDigitIndex > CountdownDigits.PROGRAMS)
                nextDigitIndex = 0;
        }
        v.removeAllElements();
    }
    
    protected void delayMe() {
        do {
            try {
                // calculate delay until next frame:
                nextFrameTime += currentDelay;
                // When late, the next delay is 1.5 times the frame delay plus the lateness, capped
                // at 200 ms. For example, 33 ms plus 20 ms late gives 79 ms.
                if (nextFrameTime - System.currentTimeMillis() < 0) {
                    // you're too late, oh well... wait...
                    // at least 150% of real delay time.
                    currentDelay = Math.min(200, (long) (1.5
                            * (frameDelay + (System.currentTimeMillis() - nextFrameTime))));
                    // After falling behind, three on-time frames must pass before the normal frame
                    // delay is restored.
                    yieldCounter = 3;
                    Thread.yield();
                    
                } else {
                    // The wait can never be negative, because the clock may pass nextFrameTime
                    // between the check and the sleep.
                    Thread.sleep(Math.max(0, nextFrameTime - System.currentTimeMillis()));
                    yieldCounter--;
                    if (yieldCounter < 0)
                        currentDelay = frameDelay;
                }
            } catch (InterruptedException ie) {}
        } while (suspended);
    }
    
}
