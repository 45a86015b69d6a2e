// Stand-in for the host framework: a file space rooted at a folder (the station home here).
package javax.baja.file;

import java.io.File;

import javax.baja.sys.BComponent;

public class BFileSpace
  extends BComponent
{
  public BFileSpace(File root) { this.root = root; }

  public BIFile makeFile(FilePath p) { return new BLocalFile(this, new File(root, p.getBody())); }

  private final File root;
}
