/*
 * Declares the single method a template runs, given the template system.
 */
package PribeVio.vm;

import PribeVio.template.TemplateSystem;

public interface template {

  public void service(TemplateSystem templateSystem) throws Exception;
}
