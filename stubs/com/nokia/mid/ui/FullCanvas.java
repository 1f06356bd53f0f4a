/*
 * Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui), which no registry serves.
 * It is a MIDP 2.0 Canvas in full-screen mode, so the game gets the whole screen and the soft
 * keys reach keyPressed as KEY_SOFTKEY1 (left) and KEY_SOFTKEY2 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
  public static final int KEY_UP_ARROW = -1;
  public static final int KEY_DOWN_ARROW = -2;
  public static final int KEY_LEFT_ARROW = -3;
  public static final int KEY_RIGHT_ARROW = -4;
  public static final int KEY_SOFTKEY3 = -5;
  public static final int KEY_SOFTKEY1 = -6;
  public static final int KEY_SOFTKEY2 = -7;

  protected FullCanvas()
  {
    // Commands can still be added here; Nokia's FullCanvas throws IllegalStateException from
    // addCommand.
    setFullScreenMode(true);
  }
}
