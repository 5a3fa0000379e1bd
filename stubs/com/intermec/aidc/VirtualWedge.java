/*
 * Stand-in for the Intermec (Honeywell) AIDC device SDK, which no registry serves.
 * Only the members that the app calls; see README.md.
 */
package com.intermec.aidc;

/** The wedge that types reads into the focused field; the app turns it off. */
public class VirtualWedge {

    public VirtualWedge() throws VirtualWedgeException {
    }

    /**
     * The flag is ignored here, whereas the SDK switches the wedge.
     */
    public void setEnable(boolean enable) throws VirtualWedgeException {
    }
}
