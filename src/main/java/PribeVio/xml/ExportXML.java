/*
 * A public class that declares no fields, constructors or methods.
 */
package PribeVio.xml;

public class ExportXML
{

}
