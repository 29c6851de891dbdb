-- Source database of the importers ccgp*, jrcj, jncnc and sxdl (bundle TurboData, H2 in Oracle
-- mode), a few rows of each legacy table they read. Load it with
--   mvn -q exec:java -Dexec.mainClass=org.h2.tools.RunScript -Dexec.args="-url jdbc:h2:/tmp/pribevio/source/turbodata;MODE=Oracle;AUTO_SERVER=TRUE -user sa -script src/test/resources/impdata/oracle-source.sql"
-- The texts of jncnc and the article bodies of sxdl are GBK bytes stored as ISO-8859-1 characters,
-- as the old database held them (the importers decode them back).
DROP TABLE IF EXISTS cgbxinfo; DROP TABLE IF EXISTS cgbxnr; DROP TABLE IF EXISTS areatbl;
CREATE TABLE cgbxinfo (code VARCHAR(20), bt VARCHAR(200), gjz VARCHAR(100), CREATOR VARCHAR(50), CREATEDATE DATE,
  zy VARCHAR(100), zl VARCHAR(100), zlztb VARCHAR(100), bxlb VARCHAR(2), areaid VARCHAR(10), cgr VARCHAR(100),
  wtdw VARCHAR(100), kszb DATE, jszb DATE);
CREATE TABLE cgbxnr (n1 VARCHAR(20), content CLOB);
CREATE TABLE areatbl (areaid VARCHAR(10), AREANAME VARCHAR(50));
INSERT INTO cgbxinfo VALUES ('bx1', '济南市政府采购招标公告', '招标', '张三', TIMESTAMP '2007-03-01 09:30:00', 'ZB-001', '招标公告',
  '货物类', '0', '370100', '济南市财政局', '某招标公司', DATE '2007-03-10', DATE '2007-03-20');
INSERT INTO cgbxinfo VALUES ('bx2', '中央单位采购中标公告', '中标', NULL, TIMESTAMP '2007-04-01 10:00:00', 'ZB-002', '中标公告',
  '服务类', '1', NULL, '某部', '某代理机构', NULL, NULL);
INSERT INTO cgbxinfo VALUES ('bx0', '旧公告', '', '', TIMESTAMP '2006-10-01 10:00:00', '', '', '', '1', NULL, '', '', NULL, NULL);
INSERT INTO cgbxnr VALUES ('bx1', '<p>招标公告正文</p>'), ('bx2', '<p>中标公告正文</p>'), ('bx0', '<p>旧</p>');
INSERT INTO areatbl VALUES ('370100', '济南');

DROP TABLE IF EXISTS cginfo; DROP TABLE IF EXISTS cgnr;
CREATE TABLE cginfo (code VARCHAR(20), bt VARCHAR(200), gjz VARCHAR(100), CREATOR VARCHAR(50), CREATEDATE DATE, lb VARCHAR(50), zl VARCHAR(50));
CREATE TABLE cgnr (n1 VARCHAR(20), content CLOB);
INSERT INTO cginfo VALUES ('jr1', '财经要闻一', '财经', '李四', TIMESTAMP '2007-05-01 08:00:00', '今日财经', '国内财经要闻');
INSERT INTO cginfo VALUES ('jr2', '没有正文的要闻', '财经', '李四', TIMESTAMP '2007-05-02 08:00:00', '今日财经', '国内财经要闻');
INSERT INTO cginfo VALUES ('ll1', '采购信息一', '', '', TIMESTAMP '2007-05-03 08:00:00', '采购信息', '采购信息');
INSERT INTO cginfo VALUES ('ot1', '国外动态一', '', '', TIMESTAMP '2007-05-04 08:00:00', '其他', '国外动态');
INSERT INTO cginfo VALUES ('zh1', '新闻报道一', '', '', TIMESTAMP '2007-05-05 08:00:00', '综合信息', '新闻报道');
INSERT INTO cgnr VALUES ('jr1', '<p>财经要闻的正文</p>'), ('ll1', '<p>采购信息的正文</p>'), ('ot1', '<p>国外动态的正文</p>'),
  ('zh1', '<p>新闻报道的正文</p>');

DROP TABLE IF EXISTS auto_it_info; DROP TABLE IF EXISTS auto_it_nr;
CREATE TABLE auto_it_info (code VARCHAR(20), bt VARCHAR(200), gjz VARCHAR(100), CREATOR VARCHAR(50), ly VARCHAR(100), zy VARCHAR(200),
  CREATEDATE DATE, lb VARCHAR(50));
CREATE TABLE auto_it_nr (n1 VARCHAR(20), content CLOB);
INSERT INTO auto_it_info VALUES ('qc1', '台式机行情', '', '', '中国政府采购网', '行情摘要', TIMESTAMP '2007-06-01 08:00:00', '台式计算机市场行情');
INSERT INTO auto_it_info VALUES ('qc2', '笔记本中标案例一', '', '', '采购中心', '案例摘要', TIMESTAMP '2007-06-02 08:00:00', '笔记本中标案例');
INSERT INTO auto_it_info VALUES ('qc3', '笔记本中直品牌', '', '', '', '', TIMESTAMP '2007-06-03 08:00:00', '笔记本中直中标品牌');
INSERT INTO auto_it_nr VALUES ('qc1', '<p>行情</p>'), ('qc2', '<p>案例</p>'), ('qc3', '<p>品牌</p>');

DROP TABLE IF EXISTS cggjlawinfo; DROP TABLE IF EXISTS cgdflawinfo; DROP TABLE IF EXISTS cgzywxinfo;
DROP TABLE IF EXISTS cggjlawnr; DROP TABLE IF EXISTS cgdflawnr; DROP TABLE IF EXISTS cgzywxnr;
CREATE TABLE cggjlawinfo (code VARCHAR(20), bt VARCHAR(200), gjz VARCHAR(100), CREATOR VARCHAR(50), CREATEDATE DATE, zh VARCHAR(100), fwdw VARCHAR(100));
CREATE TABLE cgdflawinfo (code VARCHAR(20), bt VARCHAR(200), gjz VARCHAR(100), CREATOR VARCHAR(50), CREATEDATE DATE, zh VARCHAR(100), fwdw VARCHAR(100));
CREATE TABLE cgzywxinfo (code VARCHAR(20), bt VARCHAR(200), gjz VARCHAR(100), CREATOR VARCHAR(50), CREATEDATE DATE);
CREATE TABLE cggjlawnr (n1 VARCHAR(20), content CLOB);
CREATE TABLE cgdflawnr (n1 VARCHAR(20), content CLOB);
CREATE TABLE cgzywxnr (n1 VARCHAR(20), content CLOB);
INSERT INTO cggjlawinfo VALUES ('gj1', '政府采购法', '', '', TIMESTAMP '2002-06-29 00:00:00', '主席令第68号', '全国人大常委会');
INSERT INTO cgdflawinfo VALUES ('df1', '地方采购办法', '', '', TIMESTAMP '2004-01-01 00:00:00', '无发文字号', '某省财政厅');
INSERT INTO cgzywxinfo VALUES ('wx1', '重要文献一', '', '', TIMESTAMP '2005-01-01 00:00:00');
INSERT INTO cggjlawnr VALUES ('gj1', '<p>法律条文</p>');
INSERT INTO cgdflawnr VALUES ('df1', '<p>办法条文</p>');
INSERT INTO cgzywxnr VALUES ('wx1', '<p>文献内容</p>');

DROP TABLE IF EXISTS articlecolumn; DROP TABLE IF EXISTS articleinfo; DROP TABLE IF EXISTS articlecontents;
CREATE TABLE articlecolumn (articleid NUMBER(19), columnid NUMBER(19));
CREATE TABLE articleinfo (id NUMBER(19), title VARCHAR(200), fromwhere VARCHAR(100), keyword VARCHAR(100), author VARCHAR(50),
  DIGEST VARCHAR(400), timepublish DATE, PRIMARYIMAGE VARCHAR(200), status NUMBER(3));
CREATE TABLE articlecontents (articleid NUMBER(19), pageno NUMBER(3), contents CLOB);
INSERT INTO articlecolumn VALUES (1001, 74874542828290048), (1002, 74874542828290048);
INSERT INTO articleinfo VALUES (1001, 'Í¨ÐÅ¹«Ë¾µÄÐÂÎÅ', 'É½¶«Í¨ÐÅ±¨', 'Í¨ÐÅ', 'ÍõÎå', 'ÐÂÎÅÕªÒª',
  TIMESTAMP '2005-03-04 10:00:00', 'images/p.jpg', 8);
INSERT INTO articleinfo VALUES (1002, 'Î´·¢²¼µÄ¸å¼þ', '', '', '', '', TIMESTAMP '2005-03-05 10:00:00', NULL, 1);
INSERT INTO articlecontents VALUES (1001, 1, '<p>µÚÒ»Ò³</p><img src="images/a.jpg" border=0>'), (1001, 2, '<p>µÚ¶þÒ³</p>');

DROP TABLE IF EXISTS articles;
CREATE TABLE articles (contentobjectid NUMBER(19), contentdirid NUMBER(19), header VARCHAR(200), author VARCHAR(50), abstract VARCHAR(400),
  pubdate DATE, body CLOB, imgsrc VARCHAR(200));
INSERT INTO articles VALUES (2001, 1326, '电力图片新闻', '赵六', '图片摘要', TIMESTAMP '2006-08-01 09:00:00',
  '<p>Í¼Æ¬ÐÂÎÅÕýÎÄ</p><img src="/upload/a.jpg" border=0><br><img src="/upload/a.jpg" border=0>', '/upload/p.jpg');
