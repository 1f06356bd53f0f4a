/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves:
 * only the image drawing with a mirror manipulation that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
  int FLIP_HORIZONTAL = 8192;
  /**
   * The Nokia interface's rotation constants are absent here.
   */
  int FLIP_VERTICAL = 16384;

  void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
