// Stand-in for the host framework: the rows a component table's popup acts on (the table's selection here).
package javax.baja.workbench.component.table;

public class ComponentTableSubject
{
}
