package PribeVio.template;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import PribeVio.tools.Config;

/**
 * Collects template output in memory; Clear empties it and OutputBuffer reads it back, using the
 * page charset (CHARSET) both when printing and when reading.
 */
public class TemplateResponse
{

 private ByteArrayOutputStream outArray = new ByteArrayOutputStream();
 public PrintStream ps;

 public TemplateResponse()
 {
  // Public so the compiler's error stream can be redirected here, which puts compile messages into
  // the page output.
  ps = new PrintStream(outArray, true, java.nio.charset.Charset.forName(Config.Charset));
 }


 /**
  * 清空输出缓冲区
  */
 public void Clear() throws Exception
  {
   outArray.reset();
  }

  public void Output(String text) throws Exception
  {
   ps.print(text);
  }
  
  public void Output(int text) throws Exception
  {
   ps.print(text+"");
  }

  public void Output(boolean text) throws Exception
  {
   ps.print(text+"");
  }

  public void Output(Object text) throws Exception
  {
   ps.print(text.toString());
  }

  public void Output(float text) throws Exception
  {
   ps.print(text+"");
  }

  /**
   * 返回缓冲区中的内容
   */
  public String OutputBuffer() throws Exception
  {
   return outArray.toString(Config.Charset);
  }

}
