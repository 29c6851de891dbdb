-- Source database of the importers trs, trs2 (bundle TurboData with MODE=MSSQLServer) and trs3
-- (bundle TurboData2): documents (book) of old sites 8 and 9, the channel maps, pictures and
-- attachments. Load it with
--   mvn -q exec:java -Dexec.mainClass=org.h2.tools.RunScript -Dexec.args="-url jdbc:h2:/tmp/pribevio/source/turbodata2;MODE=MSSQLServer;AUTO_SERVER=TRUE -user sa -script src/test/resources/impdata/mssql-source.sql"
-- The linked documents of type 1 are on the old site http://127.0.0.1:8089/ (OldSiteUrls).
DROP TABLE IF EXISTS book; DROP TABLE IF EXISTS cms_system; DROP TABLE IF EXISTS cms_anquan; DROP TABLE IF EXISTS cms_office;
DROP TABLE IF EXISTS pictures; DROP TABLE IF EXISTS BookAppendix;
CREATE TABLE book (docID VARCHAR(20), docChannel INT, docsiteid INT, type INT, doctitle VARCHAR(200), docdate DATETIME,
  docPubDate VARCHAR(20), docContent TEXT, docAbstract VARCHAR(400), docfrom VARCHAR(100), dockeywords VARCHAR(100),
  docContentType INT, docUrl VARCHAR(200), userid VARCHAR(50), staid INT, docHtmlContent TEXT);
CREATE TABLE cms_system (oldid INT, newid INT);
CREATE TABLE cms_anquan (oldid INT, newid INT);
CREATE TABLE cms_office (oldid INT, newid INT);
CREATE TABLE pictures (docid VARCHAR(20), docext VARCHAR(10), picid INT, usage INT, piccontent VARBINARY(1000));
CREATE TABLE BookAppendix (docid VARCHAR(20), docFace VARCHAR(100), docSortID INT, docExt VARCHAR(10), docData VARBINARY(1000), docAppendixType INT);
INSERT INTO cms_system VALUES (501, 300);
INSERT INTO cms_anquan VALUES (501, 300);
INSERT INTO cms_office VALUES (501, 300);
INSERT INTO book VALUES ('d1', 501, 8, 0, '带图片和附件的文档', '2007-05-01 10:00:00', '2007-05-01', '纯文本', '摘要', '新华社', '文档',
  0, '', 'admin', 6, '<p>正文</p><img src="TRS_HTMLPICS_d1_11.JPG">');
INSERT INTO book VALUES ('d2', 501, 8, 0, '链接到站内的文档', '2007-05-02 10:00:00', '2007-05-02', '', '', '', '',
  1, 'http://127.0.0.1:8089/news/d4.html', 'admin', 5, '');
INSERT INTO book VALUES ('d3', 501, 8, 0, '链接到站内文件', '2007-05-03 10:00:00', '2007-05-03', '', '', '', '',
  1, 'http://127.0.0.1:8089/files/report.pdf', 'admin', 6, '');
INSERT INTO book VALUES ('d5', 501, 8, 0, '链接到站外', '2007-05-04 10:00:00', '2007-05-04', '', '', '', '',
  1, 'http://www.example.com/page.html', 'admin', 6, '');
INSERT INTO book VALUES ('d6', 501, 8, 0, '只有附件的文档', '2007-05-05 10:00:00', '2007-05-05', '', '', '', '',
  2, '', 'admin', 4, '');
INSERT INTO book VALUES ('d7', 501, 8, 0, '未发布的文档', '2007-05-06 10:00:00', '', '', '', '', '', 0, '', 'admin', 6, '');
INSERT INTO book VALUES ('d4', 502, 0, 0, '被链接的文档', '2007-05-01 10:00:00', '2007-05-01', '被链接文档的正文', '', '', '', 0, '', 'admin', 6, '');
INSERT INTO book VALUES ('d8', 501, 9, 0, '安全站点的文档', '2007-05-07 10:00:00', '2007-05-07', '安全正文', '', '人民网', '', 0, '', 'admin', 6, '');
INSERT INTO pictures VALUES ('d1', 'jpg', 11, 1, X'FFD8010203FFD9');
INSERT INTO BookAppendix VALUES ('d1', '说明.doc', 0, 'doc', X'D0CF11E0', 0);
INSERT INTO BookAppendix VALUES ('d6', '全文.pdf', 0, 'pdf', X'25504446', -1);
