/*
 * Holds search settings and shared Lucene state: a static index reader and writer, the index
 * folder path and a ChineseAnalyzer for tokenising. The instance flags start as enabled and not
 * busy.
 */
package PribeVio.search;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.ChineseAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

public class SearchManager {

	private boolean searchEnabled = true;
	private static IndexReader indexReader; //搜索索引
	private static IndexWriter indexWriter = null; //建立索引
	private boolean busy = false; //是否繁忙
	private boolean autoIndexEnabled = true; //是否启用内容自动建立索引
	private static String indexPath = null; //索引文件夹
	protected static Analyzer analyzer = new ChineseAnalyzer(); //分词器
}
