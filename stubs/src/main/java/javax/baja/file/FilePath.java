// Stand-in for the host framework: a file path; ^ is the root of the file space.
package javax.baja.file;

public class FilePath
{
  public FilePath(String s) { this.s = s; }

  public String getBody() { return s.startsWith("^") ? s.substring(1) : s; }

  public String toString() { return s; }

  private final String s;
}
