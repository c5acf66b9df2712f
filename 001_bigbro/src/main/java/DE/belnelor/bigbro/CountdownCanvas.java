package DE.belnelor.bigbro;

import java.util.Enumeration;
import java.util.Vector;

public class CountdownCanvas extends java.awt.Canvas implements java.awt.image.ImageObserver {
	private boolean showingInfo = false;

	protected java.awt.Image onButton = null;
	protected java.awt.Image offButton = null;
	protected java.awt.Rectangle button = null;
	
	protected CountdownApplet applet;
	protected Vector ctdDig;

    protected transient java.awt.Image offImage;
    protected transient java.awt.Graphics offGraphics;
    protected transient java.awt.Dimension oldSize;
    protected transient java.awt.Rectangle clip;
    protected transient java.awt.Image currImage;
    protected transient java.awt.Rectangle currImageRectangle;
	
	public CountdownCanvas(Vector ctdDig, CountdownApplet applet) {
		this.ctdDig = ctdDig;
		this.applet = applet;
		
		onButton = java.awt.Toolkit.getDefaultToolkit().getImage(applet.onButtonURL());
		offButton = java.awt.Toolkit.getDefaultToolkit().getImage(applet.offButtonURL());
		prepareImage(onButton, this);
		prepareImage(offButton, this);
		
		// If the image is not loaded yet, its width is -1 and no button is created here.
		// imageUpdate creates it once loading completes.
		if (onButton.getWidth(null) > 0) {
            button = new java.awt.Rectangle(
				applet.size().width - onButton.getWidth(null) - 5,
				applet.size().height - onButton.getHeight(null) - 5,
				onButton.getWidth(null), onButton.getHeight(null));
        }
		
		// The info view is shown first, which matches the applet not starting the animator on its
		// first start().
		showingInfo = true;
	}

    public boolean imageUpdate(java.awt.Image img, int flags, int x, int y, int w, int h) {
        if ((flags & java.awt.image.ImageObserver.ERROR) != 0) {
            // Image could not be loaded!
            ParameterApplet.println(1, "Image '" + applet.offButtonURL() + "' or '" + applet.onButtonURL() + "' could not be loaded!");
            if (img != null)
                img.flush();
            return false;
        }
        // ERROR was already handled above, so here readiness means that a full image or a frame
        // has arrived.
        boolean ready = ((flags & (java.awt.image.ImageObserver.FRAMEBITS
            | java.awt.image.ImageObserver.ALLBITS | java.awt.image.ImageObserver.ERROR)) != 0);
        if (ready) {
			// The button rectangle is rebuilt from whichever of the two images reported last. Both
			// images are expected to have the same size.
			button = new java.awt.Rectangle(
				applet.size().width - w - 5,
				applet.size().height - h - 5,
				w, h);
        }
        repaint(ready ? 0 : 100);
        // Returning false tells AWT that no more updates are needed for this image.
        return !ready;
    }

	/** Draws the current frame of the animation.
	 */
	public void newFrame() {
		// getGraphics() returns null when the canvas is not displayed. paint then throws, and the
		// exception is swallowed there.
		java.awt.Graphics g = getGraphics();
		update(g);
		if (g != null)
			g.dispose();
	}

	/** Updates the screen (simply calls paint()).
	 */
	public void update(java.awt.Graphics g) {
		paint(g);
	}

	/** Paints the screen using the double buffering technique.
	 */
    public void paint(java.awt.Graphics g) {
        try {
            // Check to see if we need to create the bitmapped offscreen
            // image.  We do this if it doesn't exist yet.

            if (offGraphics == null | offImage == null) {
                if (offImage != null)
                    offImage.flush();
                // Create/Recreate the offscreen image
                offImage = createImage(size().width, size().height);
                offGraphics = offImage.getGraphics();
            }
            offGraphics.setColor(getBackground());
            offGraphics.fillRect(0, 0, size().width, size().height);
			
			if (!showingInfo) {
				sortByZValues();
				// draw digits
				Enumeration e = ctdDig.elements();
				while (e.hasMoreElements()) {
					((CountdownDigits) e.nextElement()).paintInto(offGraphics);
				}
				// draw switch
				if (button != null) {
					offGraphics.drawImage(offButton, button.x, button.y, null);
				}
				
			} else {
				// draw info
				offGraphics.setFont(this.getFont());
				offGraphics.setColor(getForeground());

				offGraphics.drawString(applet.currentDateString(), 10, 15);
				offGraphics.drawString(applet.daysIntoString(), 10, 30);
				offGraphics.drawString(applet.remainingDaysString(), 10, 45);
				
				if (button != null) {
					offGraphics.drawImage(onButton, button.x, button.y, null);
				}
			}
            
            g.drawImage(offImage, 0, 0, this);
        } catch (Exception ex) {
        }
    }

	/** Sorts ctdDig by ascending z values, so that digits with larger
	 * z values are drawn last.
	 * <p><br>This implementation uses Bubblesort, as most of the time
	 * the input is already sorted or almost sorted.
	 *
	 */
	protected void sortByZValues() {
		// try bubble sort as it's more effective than Quicksort
		// for almost-sorted lists!
		
		boolean sorted  = true;
		for(int i = 0; i < ctdDig.size() - 1; i++) {
			CountdownDigits d1 = (CountdownDigits) ctdDig.elementAt(i);
			CountdownDigits d2 = (CountdownDigits) ctdDig.elementAt(i + 1);
			// Equal z values count as unsorted, which triggers a full sort pass. The sort is
			// stable, so this changes nothing in the order.
			sorted &= d1.getZValue() < d2.getZValue();
		}
		// check whether the list is sorted; if that's true, end here
		if (sorted) return;
		
		// the list isn't sorted - resort it
		for (int pass = ctdDig.size() - 1; pass > 0; pass--) {
			for (int i = 1; i <= pass; i++) {
				CountdownDigits d1 = (CountdownDigits) ctdDig.elementAt(i - 1);
				CountdownDigits d2 = (CountdownDigits) ctdDig.elementAt(i);
				// compare elements at positions (i-1) and i
				if (d1.getZValue() > d2.getZValue())
					// if necessary, interchange
					{
					ctdDig.setElementAt(d1, i);
					ctdDig.setElementAt(d2, i - 1);
				}
			}
		}
	}

    public boolean mouseDown(java.awt.Event evt, int x, int y) {
		if (button == null || !button.inside(x, y))
			return true;
		
		// Switching to the digit view starts the animator through applet.start(). Switching back
		// to the info view stops it.
		showingInfo = ! showingInfo;
		// stop or start animator
		if (!showingInfo)
			applet.start();
		else
			applet.stop();
		
        return true;
    }
}
