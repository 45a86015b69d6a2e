// Stand-in for the host framework: browser canvas graphics; each call is written as a script line to the op's writer.
package com.tridium.hx.gx;

import javax.baja.gx.BImage;
import javax.baja.gx.BTransform;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;

public class HxGraphics
{
  public static HxGraphics make(HxOp op, String id, int w, int h) { return new HxGraphics(op, id); }

  private HxGraphics(HxOp op, String id)
  {
    this.op = op;
    line("var g=document.getElementById('" + id + "').getContext('2d');");
  }

  public void push() { line("g.save();"); }

  public void pop() { line("g.restore();"); }

  public void clear(double w, double h) { line("g.clearRect(0,0," + w + "," + h + ");"); }

  /** rotate(deg) or translate(x,y), from the transform's text. */
  public void transform(BTransform t)
  {
    String s = t.toString();
    String args = s.substring(s.indexOf('(') + 1, s.length() - 1);
    if (s.startsWith("rotate")) line("g.rotate(" + args + "*Math.PI/180);");
    else line("g.translate(" + args + ");");
  }

  /** A turned picture is drawn turned about the centre of its bounds at x, y. */
  public void drawImage(BImage img, double x, double y)
  {
    String load = "var i=new Image();i.src='/ord?" + img + "';";
    if (img.getAngle() == 0)
    {
      line(load + "g.drawImage(i," + x + "," + y + ");");
      return;
    }
    BImage src = BImage.make(BOrd.make(img.toString()));
    line(load + "g.save();g.translate(" + (x + img.getWidth() / 2) + "," + (y + img.getHeight() / 2) + ");g.rotate(" + img.getAngle()
      + "*Math.PI/180);g.drawImage(i," + (-src.getWidth() / 2) + "," + (-src.getHeight() / 2) + ");g.restore();");
  }

  public void dispose() {}

  private void line(String s) { op.getHtmlWriter().w(s + "\n"); }

  private final HxOp op;
}
