/*
 * Renders a BNeedle in an Hx Px view as an image drawn on an HTML canvas. write emits an empty,
 * zero-sized canvas whose id is scoped to the op. update loads the needle's slots and calls
 * rotate, which stores the image, angle, rotated image and draw offsets in instance fields; layout
 * centers them in the needle's bounds. update then sizes and styles the canvas and draws the
 * rotated image at those offsets. Because the fields live on the widget, rotate has to finish
 * before drawing reads them.
 */
package com.galvito.tenant.ui;

import com.tridium.hx.gx.HxGraphics;

import javax.baja.gx.BImage;
import javax.baja.gx.BTransform;
import javax.baja.hx.HxOp;
import javax.baja.hx.PropertiesCollection;
import javax.baja.hx.px.BHxPxWidget;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHxPxNeedle extends BHxPxWidget {
	/**
	 * One shared instance, whose layout fields are rewritten on every update; this is why update
	 * is synchronized.
	 */
	public static final BHxPxNeedle INSTANCE = new BHxPxNeedle();

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BHxPxNeedle.class);

	protected BHxPxNeedle() {
	}

	public void write(HxOp op) throws Exception {
		HtmlWriter out = op.getHtmlWriter();
		// The canvas starts at 0x0; update later sets its real width and height through properties
		// keyed by the same scoped id.
		out.w("<canvas style='vertical-align: center;horizontal-align: center;' ").attr("width", 0).w(" ").attr("height", 0).w(" ").attr("id", op.scope("canvas")).w("></canvas>");
	}

	public synchronized void update(int width, int height, boolean forceUpdate, HxOp op) throws Exception {
		BNeedle needle = (BNeedle) op.get();
		needle.loadSlots();
		// Must run before drawing so that rot, rx and ry match the needle's current image and
		// angle. The renderer is shared, so one update runs at a time.
		rotate(needle);
		// Negative sizes clamp to zero, for example a width of -5 becomes 0.
		height = Math.max(0, height);
		width = Math.max(0, width);

		PropertiesCollection.Properties properties = new PropertiesCollection.Properties();
		properties.add("height", "" + height);
		properties.add("width", "" + width);
		properties.write(op.scope("canvas"), op);

		PropertiesCollection.Styles shapeStyles = new PropertiesCollection.Styles();
		shapeStyles.add("overflow", "visible");
		shapeStyles.write(op);

		PropertiesCollection.Styles canvasStyles = new PropertiesCollection.Styles();
		canvasStyles.add("position", "relative");
		canvasStyles.add("top", "0px");
		canvasStyles.add("left", "0px");
		canvasStyles.write(op.scope("canvas"), op);

		HxGraphics g = HxGraphics.make(op, op.scope("canvas"), Math.max(0, width), Math.max(0, height));
		g.push();
		g.clear(width, height);
		// A zero translation keeps the origin at the canvas's top-left corner, so rx and ry are
		// plain canvas coordinates.
		g.transform(BTransform.makeTranslate(0.0, 0.0));

		// draw the rotated needle image, if the needle has one
		if (rot != null)
			g.drawImage(rot, rx, ry);

		// Restores the state pushed before clearing, then releases the graphics.
		g.pop();
		g.dispose();

	}

	/**
	 * Width and height of the unrotated needle image.
	 */
	double fw;
	double fh;

	/**
	 * Offsets that center the unrotated image inside the needle's width and height; fg is that
	 * image and angle its rotation.
	 */
	double fx;
	double fy;
	BImage fg;
	double angle;

	/**
	 * Top-left corner where update draws rot.
	 */
	double rx;
	double ry;

	/**
	 * Width and height of rot.
	 */
	double rw;
	double rh;
	BImage rot;

	/**
	 * Clears rot when the needle has no image, so update() draws nothing for it.
	 */
	public void rotate(BNeedle needle) {
		this.fg = needle.getNeedle();
		if (fg == null) {
			rot = null;
			return;
		}

		fw = fg.getWidth();
		fh = fg.getHeight();

		angle = needle.getAngle();

		// Only exactly 0 and 360 reuse the image untransformed; values such as -360 or 720 still
		// go through makeRotate.
		if (angle != 0.0 && angle != 360.0) {
			BTransform t = BTransform.makeRotate(angle);
			rot = fg.transform(t);
			rw = rot.getWidth();
			rh = rot.getHeight();
			layout(needle);
		} else {
			rot = fg;
			rw = fw;
			rh = fh;
			layout(needle);
		}
	}

	/**
	 * Reads fw, fh, rw and rh, so rotate must set them first. Example: needle 100x100, image 20x80
	 * gives fx=40, fy=10. If the rotation yields 80x20, then rx=(20-80)/2+40=10 and
	 * ry=(80-20)/2+10=40, so the rotated image's center stays at the widget center (50,50).
	 */
	public void layout(BNeedle needle) {
		fx = (needle.getWidth() - fw) / 2.0;
		fy = (needle.getHeight() - fh) / 2.0;

		rx = (fw - rw) / 2.0 + fx;
		ry = (fh - rh) / 2.0 + fy;

	}
}
