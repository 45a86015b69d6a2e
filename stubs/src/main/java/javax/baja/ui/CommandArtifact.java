// Stand-in for the host framework: what a command leaves behind (for undo); unused here.
package javax.baja.ui;

public interface CommandArtifact
{
}
