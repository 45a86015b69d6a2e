/*
 * Fills a grid with one rendered px view per suite. On start it finds the tenant billing component
 * through the enclosing editor or hx shell and loads each suite's owner summary px file. It
 * rewrites the slot ords in that file so they resolve under the suite, then decodes the result
 * into a widget that is added to the grid.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BSuite;
import com.galvito.tenant.BTenantBilling;
import com.tridium.hx.px.BHxWidgetShell;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.baja.agent.BPxView;
import javax.baja.file.BIFile;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.px.PxDecoder;
import javax.baja.workbench.BWbEditor;

/**
 * Builds a grid of the owner summary views of all suites in the tenant billing component.
 */
public class BSuiteList
    extends BGridPane
{ 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSuiteList.class);

  @Override
  public void started()
    throws Exception
  {
    // Clears earlier widgets so that each start rebuilds the grid instead of appending another
    // copy.
    removeAll();
    BTenantBilling parent = get();
    BSuite[] suites = parent.getChildren(BSuite.class);
    for( int i=0; i<suites.length; ++i )
    {
      BPxView pxview = suites[i].getOwnerSuiteSummary();
      BIFile pxfile = (BIFile)pxview.getPxFile().get(suites[i]);
      // The suite's absolute ord is the decoder's base, and the rewritten stream takes the place
      // of the raw file contents.
      PxDecoder decoder = new PxDecoder(suites[i].getAbsoluteOrd(),tickleFile(pxfile, suites[i].getName()));
      add(null,decoder.decodeDocument());
    }
  }

  /**
   * Finds the tenant billing component shown by the enclosing editor or hx shell.
   */
  protected BTenantBilling get()
  {
    // Walks up from the direct parent and uses the first editor or hx shell it finds; returns null
    // when neither appears.
    for( BComplex c = getParent(); c != null; c = c.getParent() )
    {
      if (c instanceof BWbEditor)
      {
        BTenantBilling ret = (BTenantBilling) ((BWbEditor)c).getCurrentValue();
        // Leases to depth 1 with a 1000 ms timeout, so the component's direct children are loaded
        // for the caller's getChildren.
        ret.lease(1, 1000L);
        return ret;
      }
      if (c instanceof BHxWidgetShell)
      {
        BTenantBilling ret = (BTenantBilling) ((BHxWidgetShell)c).getActiveOrdTarget().get();
        ret.lease(1, 1000L);
        return ret;
      }
    }
    return null;
  }

  /**
   * Copies a px file, prefixing each slot ord found with the given parent slot name
   * so the view resolves relative to that suite.
   */
  private InputStream tickleFile(BIFile file,String parent)
    throws Exception
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    OutputStreamWriter   out  = new OutputStreamWriter(bout);
    BufferedReader       in   = new BufferedReader(new InputStreamReader(file.getInputStream()));

    String  line = in.readLine();
    while( line != null )
    {
      int i = line.indexOf("slot:");
      // A match at position 0 counts as no match, so that line is copied unchanged.
      if (i > 0)
      {
        // Skips the five characters of slot: so the prefix is written with them and the scan goes
        // on over the remainder, which lets one line hold several ords.
        i += 5;
        out.write(line.substring(0,i));
        line = line.substring(i);
        if( line.length() > 0 )
        {
          char ch = line.charAt(0);
          switch( ch )
          {
            case '|' : { out.write(parent); break; }
            case '"' : { out.write(parent); break; }
            case '/' : { break; }
            // Example with parent Suite1: slot:point becomes slot:Suite1/point, slot:|x becomes
            // slot:Suite1|x, and slot:/abs stays unchanged.
            default :  { out.write(parent); out.write('/'); }
          }
        }
        else
        {
          line = in.readLine();
        }
      }
      else {
        out.write(line);
        line = in.readLine();
      }
    }
    in.close();
    out.flush();
    return new ByteArrayInputStream(bout.toByteArray());
  }

}
