package com.galvito.tenant.ui;

import javax.baja.gx.BImage;
import javax.baja.gx.BTransform;
import javax.baja.gx.Graphics;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Draws the needle image rotated to an angle that maps value onto a sweep from minAngle to
 * maxAngle.
 */
public class BNeedle extends BWidget
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "clockwise"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>clockwise</code> Property
   * 
   */
  public static final Property clockwise = newProperty(0, true, null);
    
  
  /**
   * Get the <code>clockwise</code> Property
   * 
   */
  public boolean getClockwise() { return getBoolean(clockwise); }
    
  /**
   * Set the <code>clockwise</code> Property
   * 
   */
  public void setClockwise(boolean v) { setBoolean(clockwise, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "minValue"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>minValue</code> Property
   * 
   */
  public static final Property minValue = newProperty(0, 0.0, null);
    
  
  /**
   * Get the <code>minValue</code> Property
   * 
   */
  public double getMinValue() { return getDouble(minValue); }
    
  /**
   * Set the <code>minValue</code> Property
   * 
   */
  public void setMinValue(double v) { setDouble(minValue, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "minAngle"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>minAngle</code> Property
   * 
   */
  public static final Property minAngle = newProperty(0, 270, BFacets.makeNumeric(null, 0, 0.0, 360.0));
    
  
  /**
   * Get the <code>minAngle</code> Property
   * 
   */
  public double getMinAngle() { return getDouble(minAngle); }
    
  /**
   * Set the <code>minAngle</code> Property
   * 
   */
  public void setMinAngle(double v) { setDouble(minAngle, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "maxValue"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>maxValue</code> Property
   * 
   */
  public static final Property maxValue = newProperty(0, 100, null);
    
  
  /**
   * Get the <code>maxValue</code> Property
   * 
   */
  public double getMaxValue() { return getDouble(maxValue); }
    
  /**
   * Set the <code>maxValue</code> Property
   * 
   */
  public void setMaxValue(double v) { setDouble(maxValue, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "maxAngle"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>maxAngle</code> Property
   * 
   */
  public static final Property maxAngle = newProperty(0, 90, BFacets.makeNumeric(null, 0, 0.0, 360.0));
    
  
  /**
   * Get the <code>maxAngle</code> Property
   * 
   */
  public double getMaxAngle() { return getDouble(maxAngle); }
    
  /**
   * Set the <code>maxAngle</code> Property
   * 
   */
  public void setMaxAngle(double v) { setDouble(maxAngle, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "needle"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>needle</code> Property
   * 
   */
  public static final Property needle = newProperty(0, BImage.NULL, null);
    
  
  /**
   * Get the <code>needle</code> Property
   * 
   */
  public BImage getNeedle() { return (BImage)get(needle); }
    
  /**
   * Set the <code>needle</code> Property
   * 
   */
  public void setNeedle(BImage v) { set(needle, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "value"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the <code>value</code> Property
   * 
   */
  public static final Property value = newProperty(0, 0.0, null);
    
  
  /**
   * Get the <code>value</code> Property
   * 
   */
  public double getValue() { return getDouble(value); }
    
  /**
   * Set the <code>value</code> Property
   * 
   */
  public void setValue(double v) { setDouble(value, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }

  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public static final Type TYPE = Sys.loadType(BNeedle.class);    
    
    public void changed(Property prop, Context cx)
    {
        // A new needle image replaces the one taken at start. Any property change recomputes the
        // rotation, including ones that do not affect the angle.
        if (prop == needle && isRunning()) { fg = getNeedle(); computePreferredSize(); }
        rotate();
    }

    public void computePreferredSize()
    {
        // Uses fg, which is set only in started(); before that it is null.
        fw = fg.getWidth();
        fh = fg.getHeight();
        // A square preferred size leaves room for the image at any rotation.
        double max = Math.max(fw, fh);
        setPreferredSize(max, max);
    }

    public void doLayout(BWidget[] kids)
    {
        fx = (getWidth()  - fw)/2 ;
        fy = (getHeight() - fh)/2 ;
        // Rotated images grow, so the rotated image is centred on the unrotated frame.
        rx = (fw - rw)/2 + fx;
        ry = (fh - rh)/2 + fy;
    }

    public BIcon getIcon()
    {
        return icon;
    }

    public void paint(Graphics g)
    {
        g.drawImage(rot, rx, ry);
    }

    public void started()
    {
        // Must run before rotate(), which returns early while fg is null.
        fg = getNeedle();
        rotate();
    }
    
    public double getAngle()
    {
        double anglesUsed = 0;
        if (getClockwise())
        {
            // Clockwise sweep crossing 0: with min 270 and max 90 it uses 90 + (360 - 270) = 180
            // degrees.
            if (getMinAngle() > getMaxAngle())
                anglesUsed = getMaxAngle() + (360. - getMinAngle());
            else
                anglesUsed = getMaxAngle() - getMinAngle();
        }
        else
        {
            // Counter-clockwise sweep is measured downward from minAngle.
            if (getMinAngle() > getMaxAngle())
                anglesUsed = getMinAngle() - getMaxAngle();
            else
                anglesUsed = getMinAngle() + (360. - getMaxAngle());
        }
        double unitsUsed = getMaxValue() - getMinValue();
        // When maxValue equals minValue there is no range, and the needle stays at minAngle.
        double anglesPerUnit = unitsUsed == 0 ? 0 : anglesUsed / unitsUsed;
        double value = getValue();
        // Values outside the range are clamped so the needle stays within the sweep.
        if (value < getMinValue())
            value = getMinValue();
        if (value > getMaxValue())
            value = getMaxValue();
        value = value - getMinValue();
        double angle = value * anglesPerUnit;
        if (getClockwise())
            angle = (getMinAngle() + angle) % 360;
        else
        {
            angle = getMinAngle() - angle;
            // Wraps negatives back into 0 to 360.
            if (angle < 0)
                angle = 360 + angle;
        }
        return angle;
    }

    public void rotate()
    {
        if (fg == null)
            return;
        angle = getAngle();
        // No rotation is needed, so the image is reused instead of transformed.
        if (angle == 0 || angle == 360)
        {
            rot = fg;
            rw = fw;
            rh = fh;
            // The rotated size changes, so the offsets are recomputed before repainting.
            doLayout(null);
            repaint();
        }
        else
        {
            BTransform t = BTransform.makeRotate(angle);
            rot = fg.transform(t);
            rw = rot.getWidth();
            rh = rot.getHeight();
            doLayout(null);
            repaint();
        }
    }

    private static BIcon icon = BIcon.make("module://kodarotenant/img/dial.png");

    double angle;
    BImage fg;
    double fw;
    double fh;
    double fx;
    double fy;
    BImage rot;
    double rw;
    double rh;
    double rx;
    double ry;
}
