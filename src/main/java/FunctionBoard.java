/*
 * Plots curves supplied by a Grace object as colored polylines inside a fixed 700 by 400 pixel
 * frame, with ticks, numeric labels, axis titles and a legend. Each paint reloads the coordinate
 * arrays from grace, rounds the axis range out to a round step, and draws ticks and curves shifted
 * by the pixel offsets deltax and deltay. correct() then folds those offsets into the data range
 * and zeroes them, so the next paint shows the same picture without any offset.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FunctionBoard extends JPanel {

    /**
     * Source of coordinates, step count, curve count and legend titles; while it is null, paint
     * draws only the border.
     */
    Grace grace = null;
    /**
     * Data range shown on the axes; paint snaps it outward to whole tick steps and correct()
     * shifts it.
     */
    float xbegin, xend, ybegin, yend;
    /**
     * Curve coordinates indexed [curve][point]; paint reloads them from grace on every call.
     */
    double x[][] = null, y[][] = null;
    /**
     * Pixels per data unit horizontally; paint recomputes it, and it stays 1 until the first paint
     * with a grace.
     */
    float wUnity = 1;
    /**
     * Pixels per data unit vertically, computed in paint and read by correct().
     */
    float hUnity = 1;
    /**
     * Pixel offsets added to every tick, label and curve point in paint.
     */
    public int deltax = 0, deltay = 0;
    int minorXTicks = 4;
    String titleX;
    String titleY;
    /**
     * Half-open range [nPotB, nPotE) of curve indices that are drawn and listed in the legend.
     */
    private int nPotB = 0;
    private int nPotE = 0;

    public FunctionBoard(float xbegin, float xend, float ybegin, float yend, int nPotB, int nPotE) {
        this.xbegin = xbegin;
        this.xend = xend;
        this.ybegin = ybegin;
        this.yend = yend;
        this.titleX = titleX;
        this.nPotB = nPotB;
        this.nPotE = nPotE;

        initComponents();
    }

    public void setTitleX(String titleX) {
        this.titleX = titleX;
    }

    public void setTitleY(String titleY) {
        this.titleY = titleY;
    }

    public void setGrace(Grace grace) {
        this.grace = grace;
    }

    /**
     * Linear interpolation on segment j-1..j of curve i: returns the x at height y1, e.g. points
     * (0,0),(2,4) and y1 = 2 give 1. Needs j >= 1; a flat segment divides by zero and gives an
     * infinite or NaN result.
     */
    double getX(float y1, int i, int j) {

        return (y1 - y[i][j - 1]) * (x[i][j] - x[i][j - 1]) / (y[i][j] - y[i][j - 1]) + x[i][j - 1];
    }

    /**
     * Same interpolation solved for y at x1, e.g. points (0,0),(2,4) and x1 = 1 give 2.
     */
    double getY(float x1, int i, int j) {

        return (x1 - x[i][j - 1]) * (y[i][j] - y[i][j - 1]) / (x[i][j] - x[i][j - 1]) + y[i][j - 1];
    }

    private void initComponents() {

        //======== this ========
        setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        setForeground(new Color(0, 0, 0));
        // Not opaque, so the parent's background shows through outside the filled plot area.
        setOpaque(false);
        setLayout(null);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        int functionColors[][] = {{255, 150, 150}, {255, 0, 0}, {150, 255, 150}, {0, 255, 0},
                {200, 200, 255}, {0, 0, 255}, {255, 248, 150}, {255, 240, 0},
                {255, 217, 150}, {255, 162, 0}, {255, 150, 255}, {255, 0, 255},
                {200, 255, 255}, {0, 255, 255}, {229, 183, 149}, {229, 124, 49},
                {227, 150, 255}, {187, 0, 255}, {240, 255, 150}, {215, 255, 0}};

        // Both arrays are reset here and reloaded from grace below on every repaint.
        x = null;
        y = null;

        int borderTop = 10;
        int borderBottom = 30;
        int borderLeft = 50;
        int borderRight = 90;

        // The drawing uses these fixed sizes, not the panel's actual size.
        int width = 700;
        int height = 400;

        int minorYTicks = 4;

        if (grace != null) {

            int steps = grace.getSteps();
            int nPot = grace.getNPot();
            x = grace.getXCoord();
            y = grace.getYCoord();

            // Clamps the lower y bound before the scale is computed.
            if (ybegin < -10000)
                ybegin = -10000;

            hUnity = (float) (height - borderTop - borderBottom) / (yend - ybegin);

            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.lightGray);
            g2.fillRect(borderLeft, borderTop, width - borderLeft - borderRight,
                    height - borderTop - borderBottom);
            g2.setColor(Color.black);
            g2.drawLine(borderLeft, borderTop, width - borderRight, borderTop);
            g2.drawLine(width - borderRight, borderTop, width - borderRight,
                    height - borderBottom);
            g2.drawLine(width - borderRight, height - borderBottom,
                    borderLeft, height - borderBottom);
            g2.drawLine(borderLeft, height - borderBottom, borderLeft,
                    borderTop);

            float xrange = xend - xbegin;
            // Picks a round tick step: with xrange = 100, xfexp = floor(log10(33.3)) = 1, sx = 20
            // / 10 / 10 = 0.2, rx = 0, xf = 2 so xtmp = 2, and xret = 0.2 * 10 * 10 = 20. With
            // xrange = 7, xf = 1.4 gives xret = 1.
            double xfexp = Math.floor(Math.log(xrange / 3.0f) / Math.log(10.0));
            double sx = (xrange / 5.0f) / Math.pow(10.0, xfexp) / 10.0;
            double rx = Math.floor(sx);
            double xf = 10.0 * (sx - rx);
            double xtmp, xret;
            if (xf < 1.5)
                xtmp = 1.0;
            else if (xf < 3.0)
                xtmp = 2.0;
            else if (xf < 7.0)
                xtmp = 5.0;
            else
                xtmp = 10.0;
            sx = rx + xtmp / 10.0;
            xret = sx * 10.0 * Math.pow(10.0, xfexp);

            // Widens the range to whole steps, e.g. xbegin 0.3 and xend 7.3 with step 1 become 0
            // and 8; once snapped, later paints leave it unchanged.
            xbegin = (float) (Math.floor(xbegin / xret) * xret);
            xend = (float) (Math.ceil(xend / xret) * xret);
            // Plot width is 700 - 50 - 90 = 560 px, so a 0..8 range gives 70 px per unit.
            wUnity = (float) (width - borderLeft - borderRight) / (xend - xbegin);

            int i, j;
            String s;
            int lengthOfMajorTicks = 15;
            int lengthOfMinorTicks = 7;

            FontMetrics fontMetrics = g2.getFontMetrics();

            // Starts at the first tick index that lands at or right of the left border after the
            // offset, e.g. deltax = -150 and 70 px per step give ceil(2.14) = 3, drawn at 3 * 70 +
            // 50 - 150 = 110.
            for (i = (int) Math.ceil(-(deltax / (xret * wUnity))); (int) (i * xret * wUnity + borderLeft) + deltax <= width - borderRight; i++) {

                if ((int) (i * xret * wUnity + borderLeft) + deltax == 0)
                    System.err.println("Wrong major tick");

                g2.drawLine((int) (i * xret * wUnity + borderLeft) + deltax,
                        height - borderBottom, (int) (i * xret * wUnity + borderLeft) + deltax,
                        height - borderBottom - 20);

                g2.drawLine((int) (i * xret * wUnity + borderLeft) + deltax,
                        borderTop, (int) (i * xret * wUnity + borderLeft) + deltax,
                        borderTop + lengthOfMajorTicks);

                // Values are truncated to int. When the step is below 1 (and the range is not
                // zero), they are rounded to -xfexp fraction digits, so 2.5 with xfexp -1 gives
                // "2.5" and 0.05 with xfexp -2 gives "0.05".
                s = String.valueOf((int) (xbegin + i * xret));

                if (xfexp < 0 && !Double.isInfinite(xfexp)) {
                    double scale = Math.pow(10, -xfexp);
                    s = String.format(Locale.US, "%." + (int) -xfexp + "f", Math.round((xbegin + i * xret) * scale) / scale);
                }
                int sWidth = fontMetrics.stringWidth(s);
                g2.drawString(s, (int) (i * xret * wUnity + borderLeft - sWidth / 2) + deltax,
                        height - borderBottom + 15);

                // Minor ticks fill the gap to the left of each major tick at xret / (minorXTicks +
                // 1) spacing and stop before crossing the left border.
                for (j = 1; j <= minorXTicks && ((int) (i * xret * wUnity + borderLeft)) + deltax - (j * xret / (minorXTicks + 1)) * wUnity >= borderLeft; j++) {

                    g2.drawLine(
                            (int) (( i * xret- (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                            height - borderBottom,
                            (int) (( i * xret - (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                            height - borderBottom - lengthOfMinorTicks);
                    g2.drawLine(
                            (int) (( i * xret- (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                            borderTop,
                            (int) (( i * xret - (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                            borderTop + lengthOfMinorTicks);

                }

            }

            // i-- returns to the last major tick drawn, so this loop adds the minor ticks to its
            // right, up to the right border.
            for (j = 1, i--; j <= minorXTicks && ((int) (i * xret * wUnity + borderLeft)) + deltax + (j * xret / (minorXTicks + 1)) * wUnity <= width - borderRight; j++) {

                g2.drawLine(
                        (int) (( i * xret+ (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                        height - borderBottom,
                        (int) (( i * xret + (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                        height - borderBottom - lengthOfMinorTicks);
                g2.drawLine(
                        (int) (( i * xret+ (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                        borderTop,
                        (int) (( i * xret + (j * xret / (minorXTicks + 1))) * wUnity + borderLeft) + deltax,
                        borderTop + lengthOfMinorTicks);

            }

            // Same round-step rule as for x; ry is truncated to int here.
            float yrange = yend - ybegin;
            double yfexp = Math.floor(Math.log(yrange / 3.0f) / Math.log(10.0));
            double sy = (yrange / 5.0f) / Math.pow(10.0, yfexp) / 10.0;
            int ry = (int) (Math.floor(sy));
            double yf = 10.0 * (sy - ry);
            double ytmp, yret;
            if (yf < 1.5)
                ytmp = 1.0;
            else if (yf < 3.0)
                ytmp = 2;
            else if (yf < 7.0)
                ytmp = 5.0;
            else
                ytmp = 10.0;

            sy = ry + ytmp / 10.0;
            yret = sy * 10.0 * Math.pow(10.0, yfexp);

            ybegin = (float) (Math.floor(ybegin / yret) * yret);
            yend = (float) (Math.ceil(yend / yret) * yret);
            // The range is recomputed after snapping, so the scale fits the snapped bounds into
            // the 360 px plot height.
            yrange = yend - ybegin;
            hUnity = (float) (height - borderTop - borderBottom) / (yrange);

            // Ticks are counted from the top edge, so tick i shows the value yend - i * yret.
            for (i = (int) Math.ceil(-(deltay / (yret * hUnity))); (int) (i * yret * hUnity + borderTop) + deltay <= height - borderBottom; i++) {

                g2.drawLine(borderLeft, (int) (borderTop + i * yret * hUnity + deltay),
                        borderLeft + 20, (int) (borderTop + i * yret * hUnity) + deltay);
                g2.drawLine(width - borderRight, (int) (borderTop + i * yret * hUnity + deltay),
                        width - borderRight - lengthOfMajorTicks, (int) (borderTop + i * yret * hUnity) + deltay);
                float v = (float) (yend - i * yret);
                // A tick whose value is within 1e-5 of zero also gets a full horizontal line
                // across the plot.
                if (v > -0.00001 && v < 0.00001) {
                    g2.drawLine(width - borderRight, (int) (borderTop + (i * yret * hUnity + deltay)),
                            borderLeft, (int) (borderTop + (i * yret * hUnity + deltay)));
                }

                // Formatting with %f and parsing back as a float gives the shortest float text,
                // e.g. 2.5 prints as "2.5" and 0.30000001 as "0.3".
                s = String.valueOf(Float.valueOf(String.format(Locale.US, "%f", v)));
                int sWidth = fontMetrics.stringWidth(s);
                g2.drawString(s, borderLeft - 5 - sWidth, (int) (borderTop + i * yret * hUnity) + 5 + deltay);

                for (j = 1; j <= minorYTicks && ((int) (i * yret * hUnity + borderTop)) + deltay - (j * yret / (minorXTicks + 1)) * hUnity >= borderTop; j++) {

                    g2.drawLine(borderLeft, (int) (borderTop + (i * yret - (j * yret / (minorYTicks + 1))) * hUnity) + deltay, borderLeft + lengthOfMinorTicks, (int) (borderTop + (i * yret - (j * yret / (minorYTicks + 1))) * hUnity) + deltay);
                    g2.drawLine(width - borderRight, (int) (borderTop + (i * yret - (j * yret / (minorYTicks + 1))) * hUnity) + deltay, width - borderRight - lengthOfMinorTicks, (int) (borderTop + (i * yret - (j * yret / (minorYTicks + 1))) * hUnity) + deltay);

                }
            }

            for (j = 1, i--; j <= minorYTicks && ((int) (i * yret * hUnity + borderTop)) + deltay + (j * yret / (minorYTicks + 1)) * hUnity <= height - borderBottom; j++) {

                g2.drawLine(borderLeft, (int) (borderTop + (i * yret + (j * yret / (minorYTicks + 1))) * hUnity) + deltay, borderLeft + lengthOfMinorTicks, (int) (borderTop + (i * yret + (j * yret / (minorYTicks + 1))) * hUnity) + deltay);
                g2.drawLine(width - borderRight, (int) (borderTop + (i * yret + (j * yret / (minorYTicks + 1))) * hUnity) + deltay, width - borderRight - lengthOfMinorTicks, (int) (borderTop + (i * yret + (j * yret / (minorYTicks + 1))) * hUnity) + deltay);

            }

            // The origin moves left of the plot and the frame turns a quarter turn so the title
            // reads upward; the rotation and translation are undone in reverse order so later
            // drawing uses the original coordinates.
            g2.translate(borderLeft - 30, borderTop + height / 2);
            g2.rotate(-Math.PI / 2);
            int titleYWidth = fontMetrics.stringWidth(titleY);
            g2.drawString(titleY, (borderTop + borderBottom - titleYWidth) / 2, 0);
            g2.rotate(Math.PI / 2);
            g2.translate(-borderLeft + 30, -(borderTop + height / 2));

            s = titleX;
            int sWidth = fontMetrics.stringWidth(s);
            g2.drawString(s, borderLeft + (width - borderLeft - borderRight - sWidth) / 2, height - borderBottom + 29);

            // Each curve maps data to pixels as borderLeft + (x - xbegin) * wUnity and height -
            // borderBottom - (y - ybegin) * hUnity, plus the same offsets as the ticks, so the
            // curves move together with the axis labels. x and y must have at least nPotE rows and
            // steps points per row.
            for (i = nPotB; i < nPotE; i++) {
                GeneralPath gpAll = new GeneralPath(GeneralPath.WIND_NON_ZERO);

                gpAll.moveTo(borderLeft + (x[i][0] - xbegin) * wUnity + deltax,
                        height - borderBottom - (y[i][0] - ybegin) * hUnity + deltay);

                for (j = 1; j < steps; j++) {
                    // Points whose x is exactly 0 are skipped after the first, and the line joins
                    // their neighbours directly.
                    if (x[i][j] != 0)
                        gpAll.lineTo(borderLeft + (x[i][j] - xbegin) * wUnity + deltax,
                                height - borderBottom - (y[i][j] - ybegin) * hUnity + deltay);

                }

                // The 20 colors repeat every 20 curves; the legend uses the same index, so its
                // entries match.
                Color color = new Color(functionColors[i % 20][0], functionColors[i % 20][1],
                        functionColors[i % 20][2]);
                g2.setColor(color);
                g2.setStroke(new BasicStroke(2f));
                // Confines the curves to the plot rectangle; the clip is cleared after the loop so
                // the legend outside the plot can be drawn.
                g2.clipRect(borderLeft, borderTop, width - borderLeft - borderRight,
                        height - borderTop - borderBottom);
                g2.draw(gpAll);
            }
            g2.setClip(null);

            g2.setColor(Color.lightGray);
            // The box height follows the total curve count nPot, while rows are placed relative to
            // nPotB so the first drawn curve is at the top.
            g2.fillRect(width - borderRight + 10, borderTop, 150, 10 + 15 * nPot);
            g2.setColor(Color.black);
            g2.drawRect(width - borderRight + 10, borderTop, 150, 10 + 15 * nPot);
            GeneralPath gp = null;
            for (i = nPotB; i < nPotE; i++) {
                gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                gp.moveTo(width - borderRight + 10 + 10, borderTop + 10 + 15 * (i - nPotB));
                gp.lineTo(width - borderRight + 10 + 25, borderTop + 10 + 15 * (i - nPotB));
                Color color = new Color(functionColors[i % 20][0], functionColors[i % 20][1],
                        functionColors[i % 20][2]);
                g2.setColor(color);
                g2.draw(gp);
                g2.setColor(Color.black);
                g2.drawString(grace.getTitle(i), width - borderRight + 10 + 40, borderTop + 15 + 15 * (i - nPotB));
            }
        }
    }

    /**
     * Turns the pixel offsets into a data-range shift using the scales from the last paint, e.g.
     * deltax = 70 at 70 px per unit lowers xbegin and xend by 1. The y sign is opposite because
     * screen y grows downward.
     */
    public void correct() {
        xbegin -= deltax / wUnity;
        xend -= deltax / wUnity;
        ybegin += deltay / hUnity;
        yend += deltay / hUnity;


        // Zeroing the offsets keeps the next paint from applying the same shift a second time.
        deltax = 0;
        deltay = 0;
    }

}
