package DE.belnelor.bigbro;

import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

/** Counts down the remaining days, hours, minutes, seconds and
 * milliseconds to a given date.
 */
public class CountdownApplet extends ParameterApplet implements Runnable
{
    public static final int
    DAYS = 4,
    HOURS = 3,
    MINUTES = 2,
    SECONDS = 1,
    MS = 0;
    
    private long
    serverOffsetMs = 0,
    finalTimeMs = 0,
    nextTickMs = 0;
    
    private Date finalDate;
    
    private int unusedInt = 0,
    seconds = 0,
    minutes = 0,
    hours = 0,
    days = 0,
    totalSeconds = 0,
    totalMinutes = 0,
    totalHours = 0;
    
    private boolean
    reached = false,
    firstStart = true;
    
    private CountdownCanvas canvas = null;
    private CountdownAnimator animator = null;
    
    // display sprites
    private Vector digits;
    
    protected long currentDateMS() {
        // serverOffsetMs is local time minus server time, so subtracting it gives the server's
        // clock. It is 0 until the time file has been read.
        return System.currentTimeMillis() - serverOffsetMs;
    }
    
    protected long remainingMs() {
        return totalSeconds * 1000L + (finalTimeMs - currentDateMS()) % 1000;
    }
    
    /** Returns a String representation of the current date according to the
     * server (adjusted by the server time offset).<br>
     * Format: <code><i>dd</i>. <i>month</i> <i>yyyy</i></code>
     * <br>e.g. '10. April 2000'.
     *
     */
    public String currentDateString() {
        Date now = new Date(currentDateMS());
        
        String month = null;
        switch (now.getMonth()) {
            case 0:
                month = "Januar";
                break;
            case 1:
                month = "Februar";
                break;
            case 2:
                month = "März";
                break;
            case 3:
                month = "April";
                break;
            case 4:
                month = "Mai";
                break;
            case 5:
                month = "Juni";
                break;
            case 6:
                month = "Juli";
                break;
            case 7:
                month = "August";
                break;
            case 8:
                month = "September";
                break;
            case 9:
                month = "Oktober";
                break;
            case 10:
                month = "November";
                break;
            case 11:
                month = "Dezember";
                break;
        }
        // Date.getYear() counts from 1900, and getMonth() is 0-based, which matches the case
        // labels.
        return now.getDate() + ". " + month + " " + (now.getYear() + 1900);
    }
    
    /** Returns a String representation of the current time according to the
     * server (adjusted by the server time offset) and in the format <code><i>hh</i>:
     * <i>mm</i>:<i>ss</i></code>, e.g. '22:37:01' or '15:08:59'.
     *
     */
    public String currentTimeString() {
        Date now = new Date(currentDateMS());
        return (now.getHours() < 10 ? "0": "") + now.getHours() + ":"
        + (now.getMinutes() < 10 ? "0": "") + now.getMinutes() + ":"
        + (now.getSeconds() < 10 ? "0": "") + now.getSeconds();
    }
    
    /** Returns the German name of the current day of week, i.e. 'Montag',
     * 'Dienstag', 'Mittwoch', (...) The result is adjusted by the server time offset.
     *
     */
    public String currentWeekdayString() {
        Date now = new Date(currentDateMS());
        String s = null;
        switch (now.getDay()) {
            case 0:
                s = "Sonntag";
                break;
            case 1:
                s = "Montag";
                break;
            case 2:
                s = "Dienstag";
                break;
            case 3:
                s = "Mittwoch";
                break;
            case 4:
                s = "Donnerstag";
                break;
            case 5:
                s = "Freitag";
                break;
            case 6:
                s = "Samstag";
                break;
            default:
                s = "Du bist nicht alleine!";
                break;
        }
        return s;
    }
    
    public String remainingDaysString() {
        String end = "";
        if (days == 1)
            end = "";
        else
            end = "e";
        return checkRemaining("Noch " + days + " Tag" + end + "...");
    }
    
    public String daysIntoString() {
        // The days already passed are counted against a fixed total of 107 days.
        return checkRemaining((107 - days) + ". Tag");
    }
    
    /** Returns remainMessage or the "reached" message, depending on if the time
     * has been reached (adjusted by the server time offset) or not.
     *
     */
    protected String checkRemaining(String remainMessage) {
        return reached ? "Es ist soweit!!!":
        remainMessage;
    }
    
    protected String plural(int i, String s) {
        if (i == 1)
            return "";
        else
            return s;
    }
    
    /** Returns a String telling the remaining hours until 'finaldate'
     * (adjusted by the server time offset).
     *
     */
    public String remainingHoursString() {
        return checkRemaining("Noch " + totalHours + " Stunde" + plural(totalHours, "n") + "...");
    }
    
    /** Returns a String telling the total remaining minutes until 'finaldate'
     * (adjusted by the server time offset).
     *
     */
    public String remainingMinutesString() {
        return checkRemaining("Noch " + totalMinutes + " Minute" + plural(totalMinutes, "n") + "...");
    }
    
    /** Returns a String telling the total remaining seconds until 'finaldate'
     * (adjusted by the server time offset).
     *
     */
    public String remainingSecondsString() {
        return checkRemaining("Noch " + totalSeconds + " Sekunde" + plural(totalSeconds, "n") + "...");
    }
    
    /** Returns a String telling the total remaining milliseconds until
     * 'finaldate' (adjusted by the server time offset).
     *
     */
    public String remainingMSString() {
        return checkRemaining("Noch " + remainingMs() + " ms...");
    }
    
    /** Returns a String telling the exact remaining time until 'finaldate'
     * (adjusted by the server time offset).
     *
     */
    public String remainingDateString() {
        return checkRemaining("Noch " + days + " Tag" + plural(days, "e") + ", "
        + hours + " Stunde" + plural(hours, "n") + ", "
        + minutes + " Minute" + plural(minutes, "n") + " und "
        + seconds + " Sekunde" + plural(seconds, "n") + "!");
    }
    
    public void init() {
        super.init();
        //Initialize applet
        new Thread(this, "Loader").start();
        
        if (getValue("minsize") != 0) {
            CountdownDigits.fontMin = getValue("minsize");
        }
        if (getValue("maxsize") != 0) {
            CountdownDigits.fontMax = getValue("maxsize");
        }
        
        if (getParameter("finaldate") != null) {
            try {
                finalTimeMs = Date.parse(getParameter("finaldate"));
                finalDate = new Date(getParameter("finaldate"));
            } catch (Exception ex) {
                System.out.println("Wrong date given - using default");
                // The deprecated Date constructor takes year minus 1900 and a 0-based month:
                // 30 December 2000, 21:00.
                finalDate = new Date(100, 11, 30, 21, 0, 0);
                finalTimeMs = finalDate.getTime();
            }
        } else {
            System.out.println("ERROR: No final date given as parameter! No countdown available!");
        }
        
        digits = new Vector();
        canvas = new CountdownCanvas(digits, this);
        setLayout(new GridLayout(1,0));
        add(canvas);
        
        //Parameters
        int displaycount = getValue("displaycount");
        for (int i = 0; i < displaycount; i++) {
            // The start index cycles through all ten kinds 0 to 9, as the animator's replacements do.
            digits.addElement(new CountdownDigits(this, canvas, i%10));
        }
        
        validate();
    }
    
    public void run() {
        // Get the server date
        if (runsInMacNetscape()) {
            System.out.println("CountdownApplet: Not loading time from server\n"
            + "because Netscape on MacOS may crash!");
            return;
        }
        try {
            URL u = giveURL("timefile");
            // Should we append the current time as get parameter?
            if (getBooleanValue("script")) {
                // this forces a reload of the file and not a retrieval
                // of a cached version
                u = new URL(u.toExternalForm() + "?time=" + System.currentTimeMillis());
            }
            // Open connection to the time file
            FilterInputStream in = new BufferedInputStream(u.openStream());
            // Read the first line (only the first line is read!)
            BufferedReader dis = new BufferedReader(new InputStreamReader(in));
            String serverTime = dis.readLine();
            // Print the date string we read in
            System.out.println("Server time: '" + serverTime + "'");
            // Offset between local time and server time
            serverOffsetMs = System.currentTimeMillis() - Date.parse(serverTime);
            dis.close();
            in.close();
            System.out.println("Time successfully updated from server!");
        } catch (IOException ioe) {
            System.out.println("ERROR: Server time could not be loaded, using local time!");
        } catch (IllegalArgumentException e) {
            System.out.println("ERROR: Server time could not be loaded, using local time!");
        }
        
        // OK, calculate our time
        calcCurrDate();
        
        repaint();
    }
    
    public synchronized void tick() {
        // Catches up one second per loop, so a late call applies every missed second. The days
        // value is never wrapped, and totalHours only changes when the hour rolls over.
        while (nextTickMs < System.currentTimeMillis()) {
            nextTickMs += 1000;
            
            seconds--;
            totalSeconds--;
            if (totalSeconds <= 0) {
                reached = true;
            }
            
            if (seconds < 0) {
                seconds = 59;
                minutes--;
                totalMinutes--;
                
                if (minutes < 0) {
                    minutes = 59;
                    hours--;
                    totalHours--;
                    
                    if (hours < 0) {
                        hours = 23;
                        days--;
                    }
                }
            }
        }
    }
    
    
    /**
     * The days are the calendar days between the current (server) date and the final date.
     */
    protected synchronized void calcCurrDate() {
        // Compute the passed days, hours and minutes or notify that the
        // date has been reached
        try {
            days = 0;
            hours = 0;
            minutes = 0;
            seconds = 0;
            unusedInt = 0;
            Date currDate = new Date(currentDateMS());
            
            // Sekunden & Minuten
            seconds = finalDate.getSeconds() - currDate.getSeconds();
            if (seconds < 0) {
                seconds = 60 + seconds;
                minutes--;
            }
            
            minutes += finalDate.getMinutes() - currDate.getMinutes();
            if (minutes < 0) {
                minutes = 60 + minutes;
                hours--;
            }
            
            // Stunden & Tage
            hours += finalDate.getHours() - currDate.getHours();
            if (hours < 0) {
                hours = 24 + hours;
                days--;
            }
            
            // Tage
            days += (int) ((Date.UTC(finalDate.getYear(), finalDate.getMonth(), finalDate.getDate(), 0, 0, 0)
            - Date.UTC(currDate.getYear(), currDate.getMonth(), currDate.getDate(), 0, 0, 0)) / 86400000L);
            
            totalHours = days * 24 + hours;
            totalMinutes = totalHours * 60 + minutes;
            totalSeconds = totalMinutes * 60 + seconds;
            
            if (totalSeconds <= 0) {
                reached = true;
            }
        } catch (NullPointerException npe) {
            // Do nothing
        }
        // The tick schedule starts one second after this recalculation. tick() then counts down
        // from these values.
        nextTickMs = System.currentTimeMillis() + 1000;
    }
    
    /** Recalculates the remaining time and starts the animator.
     */
    public void start() {
        calcCurrDate();
        // The first start() does not create the animator. Only a later start(), such as the one
        // triggered by the canvas button, starts it.
        if (firstStart) {
            // don't start animator; will be started
            // by a call to start()
            firstStart = false;
            return;
        }
        // A new animator is created only when none is running, which prevents two threads from
        // animating the same digit list.
        if (animator == null || !animator.isAlive()) {
            animator = new CountdownAnimator(digits, getValue("fps"), this, canvas);
            animator.setPriority(Thread.MIN_PRIORITY);
            animator.start();
        }
    }
    
    /** Stops the counter (cpu time is used to compute values and redraw canvas).
     */
    public void stop() {
        calcCurrDate();
        // finish() only requests the stop. The thread ends its current frame, then draws one more
        // frame and marks itself finished; join() waits for that, so a start() soon after does not
        // animate the digits beside it.
        if (animator != null) {
            animator.finish();
            try {
                animator.join();
            } catch (InterruptedException ie) {}
        }
        animator = null;
    }
    
    public void destroy() {
        stop();
    }
    
    public String getAppletInfo() {
        return "CountdownApplet Version 2000-09-18 19:50\n (c) 2000, Alex Example, Sample Productions\n http://www.sample-productions.example/\n mailto:alex@sample-productions.example";
    }
    
    public String[][] getParameterInfo() {
        return
        new String[][] {
            {"foreground", "RGB-Value", "foreground color, e.g. #000000"},
            {"background", "RGB-Value", "background color, e.g. 255 255 255"},
            {"font", "String", "Font for the messages. Default = helvetica"},
            {"size", "int", "Size of the messages. Default = 12"},
            {"minsize", "int", "minimum size of the messages. Default = 10"},
            {"maxsize", "int", "maximum size of the messages. Default = 18"},
            {"timefile", "String", "the file with the current time on the server (at startup)"},
            {"finaldate", "String", "the date and time which the applet should count down to"},
            {"fps", "integer", "the framerate of the animation in frames per second"},
            {"displaycount", "integer", "the number of concurrent date-sprites"}
        };
    }
}
