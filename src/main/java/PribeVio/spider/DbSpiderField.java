/*
 * Pairs one source column name with its target field name.
 */
package PribeVio.spider;

public class DbSpiderField {
    public String sourcefield;			//源字段
    public String TargetField;			//目标字段
}
