/*
 * Fits axis ranges and tick steps to a set of XY graphs and draws a framed, ticked and labelled
 * coordinate box for them. The constructor takes the union of the x and y extents of all graphs.
 * For a nonzero range it picks a step of 1, 2 or 5 times a power of ten for each axis. It widens
 * the range outward to whole steps and derives pixels per data unit. drawAxis uses these values to
 * place ticks and labels, and the getters expose them so callers can map data to pixels.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Locale;

public class CoordinateSystem {
    float xbegin; 
    float xend;
    float ybegin; 
    float yend;
    float xmin = 0, xmax = 0, ymin = 0;
    float ykorr = 1, ymax = 0;
    float wUnity;
    float hUnity;
    double xrange = 0., yrange = 0.;
    double xret, xfexp, yret, yfexp;
    int border, width, height;

    /**
     * Needs at least one graph, since graph[0] seeds the extents. Example for x: xmin 3 and xmax
     * 50 give xrange 47 and xfexp = floor(log10(15.7)) = 1. Then sx = 0.094 and xf = 0.94, so the
     * step xret is 10, the axis runs 0 to 50, and wUnity = (width - 2*border)/50.
     */
    public CoordinateSystem(int border, int width, int height, XYGraph graph[]) {
        int i;
        this.border = border;
        this.width = width;
        this.height = height;
        xmin = graph[0].xmin;
        xmax = graph[0].xmax;
        // Both extremes only widen, so the running maximum ends equal to the overall xmax - xmin.
        xrange = (xrange < (xmax - xmin)) ? (xmax - xmin) : xrange;
        for (i = 1; i < graph.length; i++) {
            xmin = (xmin > graph[i].xmin) ? graph[i].xmin : xmin;
            xmax = (xmax < graph[i].xmax) ? graph[i].xmax : xmax;
            xrange = (xrange < (xmax - xmin)) ? (xmax - xmin) : xrange;
        }

        xfexp = Math.floor(Math.log(xrange / 3) / Math.log(10));
        double sx = xrange / 5 / Math.pow(10, xfexp) / 10;
        double rx = Math.floor(sx);
        double xf = 10 * (sx - rx);
        double xtmp;
        // xf below 1.5 picks 1, below 3 picks 2, and below 7 picks 5. For example, a range of 120
        // gives xfexp 1, sx 0.24 and xf 2.4, so the step is 20.
        if (xf < 1.5) {
            xtmp = 1;
        } else if (xf < 3) {
            xtmp = 2;
        } else if (xf < 7) {
            xtmp = 5;
        } else {
            xtmp = 10;
        }
        sx = rx + xtmp / 10;
        xret = sx * 10 * Math.pow(10, xfexp);
        xbegin = (float) (Math.floor(xmin / xret) * xret);
        xend = (float) (Math.ceil(xmax / xret) * xret);
        wUnity = (width - 2 * border) / (xend - xbegin);

        ymin = graph[0].ymin;
        ymax = graph[0].ymax;
        yrange = ymax - ymin;
        for (i = 1; i < graph.length; i++) {
            ymin = (ymin > graph[i].ymin) ? graph[i].ymin : ymin;
            ymax = (ymax < graph[i].ymax) ? graph[i].ymax : ymax;
        }
        yrange = ymax - ymin;

        // Uses the same step choice as x, with ry held as an int. For example, ymin 0 and ymax
        // 1000 give yfexp 2 and yf 2, so yret is 200 and the axis runs 0 to 1000.
        yfexp = Math.floor(Math.log(yrange / 3) / Math.log(10));
        double sy = yrange / 5 / Math.pow(10, yfexp) / 10;
        int ry = (int) Math.floor(sy);
        double yf = 10 * (sy - ry);
        int ytmp;
        if (yf < 1.5) {
            ytmp = 1;
        } else if (yf < 3) {
            ytmp = 2;
        } else if (yf < 7) {
            ytmp = 5;
        } else {
            ytmp = 10;
        }
        sy = ry + ytmp / 10.;
        yret = sy * 10 * Math.pow(10, yfexp);
        ybegin = (float) (Math.floor(ymin / yret) * yret);
        yend = (float) (Math.ceil(ymax / yret) * yret);
        hUnity = (height - 2 * border) / (yend - ybegin);
    }

    /**
     * The pixel x of data value v is border + (v - xbegin)*wUnity. Pixel y runs upward from height
     * - border, so ybegin sits on the bottom edge.
     */
    public void drawAxis(Graphics2D g2) {
        int i;
        g2.setColor(Color.black);
        g2.drawLine(border, border, width - border, border);
        g2.drawLine(width - border, border, width - border, height - border);
        g2.drawLine(width - border, height - border, border, height - border);
        g2.drawLine(border, height - border, border, border);

        // The line at y = 0 is drawn only when zero lies strictly inside the axis range.
        if ((ybegin < 0) && (yend > 0)) {
            g2.drawLine((width - border), (int) (height - border - (-ybegin) * hUnity), border, (int) (height - border - (-ybegin) * hUnity));
        }

        // x tick marks    
        int lengthOfMajorTicks = 15;
        int lengthOfMinorTicks = 7;

        FontMetrics fontMetrics = g2.getFontMetrics();

        int v1;
        double value;
        // A major tick is drawn for every step except the last, which falls on the right edge of
        // the box. Bottom ticks are 20 pixels long and top ticks 15. Four minor ticks split each
        // step into fifths.
        for (i = 0; i < (int) ((xend - xbegin) / xret); i++) {
            g2.drawLine((int) ((i) * xret * wUnity + border), height - border, (int) ((i) * xret * wUnity + border), height - border - 20);
            g2.drawLine((int) ((i) * xret * wUnity + border), border, (int) ((i) * xret * wUnity + border), border + lengthOfMajorTicks);

            int minorXTicks = 4;
            for (int j = 1; j <= minorXTicks; j++) {
                g2.drawLine((int) ((i * xret + j * xret / (minorXTicks + 1)) * wUnity + border), height - border,
                        (int) ((i * xret + j * xret / (minorXTicks + 1)) * wUnity + border), height - border - lengthOfMinorTicks);
                g2.drawLine((int) ((i * xret + j * xret / (minorXTicks + 1)) * wUnity + border), border,
                        (int) ((i * xret + j * xret / (minorXTicks + 1)) * wUnity + border), border + lengthOfMinorTicks);
            }
        }
        
        // print labels on x-axis
        for (i = 0; i <= (int) ((xend - xbegin) / xret); i++) {
            // Labels run one step further than ticks, so xend is labelled too. When xfexp is at
            // least 0 the step is a whole number, so truncating to int prints labels such as "20".
            value = xbegin + i * xret;
            v1 = (int) value;
            String s = String.valueOf(v1);
            // With a negative, finite exponent the value is rounded to -xfexp fractional digits, so step
            // 0.1 gives labels such as "0.3" and step 0.01 gives "-0.05".
            if (xfexp < 0 && !Double.isInfinite(xfexp)) {
                double scale = Math.pow(10, -xfexp);
                s = String.format(Locale.US, "%." + (int) -xfexp + "f", Math.round(value * scale) / scale);
            }
            int sWidth = fontMetrics.stringWidth(s);
            g2.drawString(s, (int) ((i) * xret * wUnity + border - sWidth / 2), height - border + 15);
        }
        
        for (i = 0; i < (int) ((yend - ybegin) / yret); i++) {
            g2.drawLine(border, (int) (height - border - (i) * yret * hUnity), border + 20, (int) (height - border - (i) * yret * hUnity));
            g2.drawLine((width - border), (int) (height - border - (i) * yret * hUnity), (width - border - lengthOfMajorTicks), (int) (height - border - (i) * yret * hUnity));
        }

        for (i = 0; i <= (int) ((yend - ybegin) / yret); i++) {
            float yValue = (float) (ybegin + i * yret);
            // Formatting with %f and reparsing as a Float drops the six fixed decimals, so 200
            // prints as "200.0" and 0.25 as "0.25".
            String s = String.valueOf(Float.valueOf(String.format(Locale.US, "%f", yValue)));

            int sWidth = fontMetrics.stringWidth(s);
            // Labels are right-aligned 5 pixels left of the box, and the +5 moves the baseline
            // down toward the tick.
            g2.drawString(s, (int) (border - 5 - sWidth), (int) (height - border - (i) * yret * hUnity) + 5);
        }

        g2.translate(border - 40, border + height / 2);
        g2.rotate(-Math.PI / 2);
        g2.rotate(+Math.PI / 2);
        g2.translate(-(border - 40), -(border + height / 2));
        // The x-axis title sits at mid-width, 30 pixels below the box.
        g2.drawString("2 θ", (int) (width / 2), (int) (height - border + 30));
    }

    float getXbegin() {
        return xbegin;
    }

    /**
     * Returns the largest data y, not the rounded axis end yend.
     */
    float getYmax() {
        return ymax;
    }

    int getBorder() {
        return border;
    }

    float getWUnity() {
        return wUnity;
    }

    float getHUnity() {
        return hUnity;
    }

    float getYBegin() {
        return ybegin;
    }
}
