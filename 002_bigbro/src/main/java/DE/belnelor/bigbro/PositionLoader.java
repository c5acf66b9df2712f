package DE.belnelor.bigbro;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Loads the person positions into the Person's path-queues.  Runs as
 * it's own thread, usually waking every 15 secs to
 * get an update of the positions.
 * 
 * @see Person
 */ 

public class PositionLoader extends SuspendableThread {
  public static final long DEFAULT_REFRESH_DELAY=
    15000; // 15 secs
  public static final long TIMEOUT=2000; //2 secs
  public static final String areaNames[] = {
    "GartenNW","GartenN","GartenNO",
    "GartenW","GartenMitte","GartenO",
    "GartenSW","GartenS","GartenSO",
    "Kueche","BadGang","Bad","WC","Dusche",
    "Schlafen1W","Schlafen1O","EssenWohnen",
    "Wohnen","WohnenSchlafen2","Statement",
    "Schlafen2W","Schlafen2O"};
    
  private Person person;
  private Vector persons;
  private Hashtable personsById;
  private URL positionUrl;
  private long refreshDelay;
  private Animator animator;
  private int unchangedUpdates=0;
  private String lines[];


  public PositionLoader(Vector persons,
                        URL positionUrl, long refreshDelay,
			Animator animator) {
    super();
    this.persons=persons;
    this.positionUrl=positionUrl; 
    if (positionUrl==null) {
      ParameterApplet.println(3,
	  "No position file URL specified - will use random values");
    }
    // A delay of 0 means the default; setRefreshDelay() does not apply this rule.
    this.refreshDelay=refreshDelay==0?DEFAULT_REFRESH_DELAY:refreshDelay;
    this.animator=animator;
    personsById=new Hashtable();
    for (Enumeration e=persons.elements(); e.hasMoreElements();) {
      try {
        Person p=(Person)e.nextElement();
        // A non-Person entry is skipped silently; if two persons share an id, the later one wins.
        personsById.put(p.getId(),p);
      } catch (Exception ex) {}
    }
  } 

  public void run() {
    long time=System.currentTimeMillis(); // for timing
    // Netscape on MacOS may crash when reading the file; without a URL there is no file to read
    boolean readFile=positionUrl!=null ; 
    SpyCanvas.noServerConnection=false;
    // On Netscape for MacOS the file is never read; only random positions are used.
    if (ParameterApplet.runsInMacNetscape) { 
      readFile=false; 
      SpyCanvas.macError=true; 
      System.out.println("PositionLoader: using random positions\n"
                        +"because Netscape on MacOS may crash!");
    }
    
    while(!finishing) {
      while (suspended) Thread.yield();
      try {
        if (readFile) loadPositions();
	else computeRandomPositions();
      } catch (IOException ex) { // Position file not found -> no server
        ParameterApplet.println(1,
	    "The file '"+positionUrl.toExternalForm()+"' could"+
	    " not be loaded from the server!\n"+
	    "There may be a problem with the server - please contact"+
	    " the adminstrator!\nRandom positions will be"+
	    " calculated that do not match the real world positions!");
        ParameterApplet.doException(5,ex);
	computeRandomPositions();
        readFile=false;
	SpyCanvas.noServerConnection=true;
      } catch (Exception ex) {
        ParameterApplet.doException(5,ex);
      }
      // The animator must be reset on every pass, even after an error, so persons take up their
      // pending paths.
      animator.resetTime(refreshDelay);
      ParameterApplet.println(7,"Waiting "+refreshDelay+
    			      "ms for next update... ");
      do { 
	try { 
	  // Sleeping toward an accumulated deadline keeps updates on a fixed period instead of
	  // drifting by the work time; while suspended, the thread keeps sleeping whole periods.
	  time+=refreshDelay;
	  Thread.sleep(Math.max(0,time-System.currentTimeMillis()));
	} catch (InterruptedException ix) {/* ignore */}
      } while (suspended);
      ParameterApplet.println(7,"done, time difference = "+
    	  			      (System.currentTimeMillis()-time));
      time=System.currentTimeMillis();
    }
    finished=true;
    ParameterApplet.println(5,"PositionLoader finished");
  }

  protected void loadPositions() throws IOException {
    String line;
    boolean same=true; 
    int lineNo=0;
    ParameterApplet.print(7,"loading file "+positionUrl.toExternalForm());
    long time=System.currentTimeMillis(); // for timing

    FilterInputStream iS=new BufferedInputStream(positionUrl.openStream());
    BufferedReader buR=new BufferedReader(new InputStreamReader(iS));
    // The thread busy-waits until the first data arrives, for at most TIMEOUT ms.
    while( ! buR.ready() && System.currentTimeMillis()-time<TIMEOUT) {
      Thread.yield();
    }//while

    // At most 30 lines are read, and reading stops at an empty line.
    for (line=buR.readLine();
	 lineNo<30 && line!=null && !line.equals("");
	 line=buR.readLine()) {
      if (lines!=null) {
	if (lineNo<lines.length) {
	  // The lines are only compared once the lines array exists. On the first load it is created
	  // after the loop, sized to that load, so it stays null until then and same stays true; it is
	  // made anew when a later load has more lines.
	  same&=line.equals(lines[lineNo]);
	  lines[lineNo]=line;      
	} else same=false;
      }
      lineNo++;

      ParameterApplet.println(5,line);
      // Mark progress

      if (!buR.ready()) {
        ParameterApplet.print(7,".");
	Thread.yield();
      }

      try {
          // Get the name
          String rest=line.substring(line.indexOf("\t")+1);
          String name=rest.substring(0,rest.indexOf("\t"));
	  
	  Person person=(Person)personsById.get(name);
	  if (person!=null) { // should be the normal poll case
	    // Get the area and send person there
	    person.moveTo(rest.substring(rest.indexOf("\t")+1));
	  }//if person
      } catch (IndexOutOfBoundsException ex) {
        System.out.println("Position file format incorrect in line "+
			   lineNo+": '"+line+"'");
      } // catch      
    } // for
    ParameterApplet.println(7," took "+(System.currentTimeMillis()-time)
                           +"ms");
    buR.close();
    iS.close();

    if (lines==null || lines.length<lineNo) lines=new String[lineNo];
    if (same) unchangedUpdates++;
    else unchangedUpdates=0;
    // After more than 8 unchanged loads in a row, the smily animation plays and the counter starts
    // over.
    if (unchangedUpdates>8) {
      unchangedUpdates=0;
      if (animator!=null) { animator.smilyAnim();
      }

    }
    
  } //loadPositions()

  protected void computeRandomPositions() {
    long time=System.currentTimeMillis();

    for (Enumeration e=persons.elements(); e.hasMoreElements();) {
      Person p=(Person)e.nextElement();
      p.moveToRandom();
    }	// for
    ParameterApplet.println(8,"Computing all paths took "+
                            (System.currentTimeMillis()-time)+"ms");
  } //computeRandomPositions()

  public URL getPositionFileURL() {
    return positionUrl;
  }

  public void setPositionFileURL(URL positionFileURL) {
    positionUrl=positionFileURL;
  }

  public long getRefreshDelay() {
    return refreshDelay;
  }
  
  public void setRefreshDelay(long refreshDelay) {
    this.refreshDelay=refreshDelay;
  }



}
