// Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves:
// polygons filled in an ARGB colour, blended through MIDP 2's drawRGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of nPoints corners in argbColor, alpha included. A pixel is inside when
     * its centre is (even-odd rule).
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int width = maxX - minX, height = maxY - minY;
        if (nPoints < 3 || width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            double cy = minY + row + 0.5;
            for (int col = 0; col < width; col++) {
                double cx = minX + col + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > cy) != (yj > cy) && cx < (xj - xi) * (cy - yi) / (yj - yi) + xi) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    pixels[row * width + col] = argbColor;
                }
            }
        }
        g.drawRGB(pixels, 0, width, minX, minY, width, height, true);
    }
}
