package com.galvito.tenant.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

/**
 * BTbsRelayoutLabel is a BLabel that fixes relayout issues
 */
public class BTbsRelayoutLabel extends BLabel {

	@Override
	public Type getType() { return TYPE; }

	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	public static final Type TYPE = Sys.loadType(BTbsRelayoutLabel.class);

	/**
	 * Relayout countdown starts at 5 ticks and grows by 5 after each relayout, so relayouts fall
	 * at 5, 10, 15, 20 and 25 ticks after start; once len reaches 30 no new countdown is set.
	 */
	private int len = 5;
	private int countdown = 0;

	/**
	 * animate - counts down animation ticks and relayouts when the countdown reaches zero
	 */
	@Override
	public void animate()
	{
		super.animate();
		// Countdown of zero means idle; the pre-decrement fires fixLayout exactly once when it
		// moves from 1 to 0.
		if( countdown > 0 && --countdown == 0 )
			fixLayout();
	}

	/**
	 * fixLayout - relayout this widget and its parents, then schedule the next
	 * relayout with a longer countdown until the limit is reached
	 */
	public void fixLayout()
	{
		try
		{
			BWidget l = this;
			// Walks up to, but not including, the topmost widget, relayouting each level so
			// parents resize to the label's new size.
			while( l.getParentWidget() != null )
			{
				l.relayout();
				l = l.getParentWidget();
			}
		}
		catch( Exception x ) {}
		len += 5;
		if( len < 30 )
			countdown = len;
	}

	@Override
	public void started() throws Exception
	{
		super.started();
		// Arms the first relayout when the widget starts, using the current len.
		countdown = len;
	}

}
