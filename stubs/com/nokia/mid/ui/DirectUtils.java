/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no registry serves.
 * getDirectGraphics wraps a MIDP Graphics; its drawImage draws through Graphics.drawRegion,
 * mirroring with the javax.microedition.lcdui.game.Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics g)
  {
    return new DirectGraphics()
    {
      public void drawImage(Image image, int x, int y, int anchor, int manipulation)
      {
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        // Rotation bits in manipulation are ignored here, while Nokia's drawImage also rotates by
        // them.
        int transform = Sprite.TRANS_NONE;
        if (horizontal && vertical) {
          transform = Sprite.TRANS_ROT180;
        } else if (horizontal) {
          transform = Sprite.TRANS_MIRROR;
        } else if (vertical) {
          transform = Sprite.TRANS_MIRROR_ROT180;
        }
        // As on the phone, anchor 0 means top-left.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
            anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
    };
  }
}
