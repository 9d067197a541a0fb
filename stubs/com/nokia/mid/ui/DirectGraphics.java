/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawImage with a
 * manipulation (a flip and/or a counter-clockwise rotation of 0, 90, 180 or 270 degrees), drawn
 * through MIDP 2.0 Graphics.drawRegion and Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        // Sprite turns clockwise, the manipulation counter-clockwise.
        switch (manipulation % FLIP_HORIZONTAL) {
            case 90:
                transform = Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT90;
                break;
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        if ((manipulation & FLIP_HORIZONTAL) != 0) {
            transform ^= Sprite.TRANS_MIRROR;
        }
        if ((manipulation & FLIP_VERTICAL) != 0) {
            transform ^= Sprite.TRANS_MIRROR_ROT180;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
