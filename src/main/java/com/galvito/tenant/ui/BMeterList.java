/*
 * Fills a grid with one Px widget for each meter of the viewed suite, each decoded from that
 * meter's summary Px file. started empties the grid and gets the suite from get, which searches up
 * the widget tree. It then reads each BMeter child's summary file through tickleFile, which points
 * relative slot: paths at that meter. PxDecoder builds the widget with the meter's absolute ord as
 * its base.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BMeter;
import com.galvito.tenant.BSuite;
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

public class BMeterList extends BGridPane
{
    ///////////////////////////////////////////////////////////////
    // BMeterList
    ///////////////////////////////////////////////////////////////
    
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }

  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public static final Type TYPE = Sys.loadType(BMeterList.class);    

    public void started() throws Exception
    {
        // Removes widgets left from a previous start, so a restart rebuilds the list rather than
        // adding to it.
        removeAll();
        BSuite parent = get();
        BMeter[] meters = parent.getChildren(BMeter.class);
        for (int i = 0; i < meters.length; i++)
        {
            BPxView pxview = meters[i].getMeterSummary();
            // The summary view's file ord is resolved relative to the meter, so the file is found
            // from that meter.
            BIFile pxfile = (BIFile)pxview.getPxFile().get(meters[i]);
            // The meter name is passed as the path prefix, and its absolute ord anchors the
            // decoded document.
            PxDecoder decoder = new PxDecoder(meters[i].getAbsoluteOrd(), tickleFile(pxfile, meters[i].getName()));
            add(null, decoder.decodeDocument());
        }
    }
    
    /**
     * Returns the current value of the nearest workbench editor ancestor, or the active ord target
     * of the nearest Hx widget shell, cast to BSuite. It returns null if the walk reaches the top
     * with neither. The suite is leased to depth 1 for 1000 ms before it is returned.
     */
    protected BSuite get()
    {
        BComplex c = getParent();
        while(c != null)
        {
            if (c instanceof BWbEditor)
            {
                BSuite ret = (BSuite)(((BWbEditor)c).getCurrentValue());
                ret.lease(1, 1000L);
                return ret;
            }
            else if (c instanceof BHxWidgetShell)
            {
                BSuite ret = (BSuite)(((BHxWidgetShell)c).getActiveOrdTarget().get());
                ret.lease(1, 1000L);
                return ret;
            }
            c = c.getParent();
        }
        return null;
    }

    // Copies the px file, prefixing relative "slot:" paths with the given slot name.
    private InputStream tickleFile(BIFile file, String parent) throws Exception
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        OutputStreamWriter out = new OutputStreamWriter(bout);
        BufferedReader in = new BufferedReader(new InputStreamReader(file.getInputStream()));
        String line = in.readLine();
        while (line != null)
        {
            int i = line.indexOf("slot:");
            // An occurrence at index 0 fails the i > 0 test and is copied unchanged.
            if (i > 0)
            {
                // Example with parent M2: ord="slot:a/b" has slot: at 5, so i is 10 and ord="slot:
                // is written first. The remainder a/b" is then written after M2/, giving
                // ord="slot:M2/a/b".
                i = i + 5;
                out.write(line.substring(0, i));
                // The remainder is scanned again on the next pass before a new line is read, so
                // several slot: paths on one line are all rewritten.
                line = line.substring(i);
                if (line.length() > 0)
                {
                    char ch = line.charAt(0);
                    switch (ch)
                    {
                        // A quote or bar straight after slot: means the path names the meter
                        // itself, so only its name is added.
                        case '"':
                        case '|':
                            out.write(parent);
                            break;
                        // A leading slash marks an absolute path, which gets no prefix.
                        case '/':
                            break;
                        default:
                            out.write(parent);
                            out.write('/');
                            break;
                    }
                }
                else
                    line = in.readLine();
            }
            else
            {
                // No line separator is written after a line, since readLine removes them, so the
                // output lines run together.
                out.write(line);
                line = in.readLine();
            }
        }
        in.close();
        // Buffered characters reach bout only after this flush, which must precede toByteArray.
        out.flush();
        return new ByteArrayInputStream(bout.toByteArray());
    }
}
