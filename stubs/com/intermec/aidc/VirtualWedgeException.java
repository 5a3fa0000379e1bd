/*
 * Stand-in for the Intermec (Honeywell) AIDC device SDK, which no registry serves.
 * Only the members that the app calls; see README.md.
 */
package com.intermec.aidc;

public class VirtualWedgeException extends Exception {
}
