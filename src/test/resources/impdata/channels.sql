-- The target channels of the importers (PribeVio.impdata.*) with the fixed ids their code names:
-- copies of the channel @template (a channel whose templates make list and article pages), with
-- the extra fields the importers set. Channels with these ids are replaced; channels made later
-- get higher ids. Run it in one session, e.g.
--   (echo "set @template=1;"; cat src/test/resources/impdata/channels.sql) | mysql -h127.0.0.1 -uroot cms
CREATE TEMPORARY TABLE imp_ids (id INT, grp VARCHAR(10));
INSERT INTO imp_ids VALUES (107,'bx'),(166,'jrcj'),(167,'jrcj'),(168,'jrcj'),(169,'jrcj'),(170,'jrcj'),(171,'jrcj'),(18,'llsj'),(21,'llsj'),(24,'llsj'),(19,'llsj'),(22,'llsj'),(25,'llsj'),(28,'llsj'),(37,'other'),(53,'other'),(82,'other'),(83,'other'),(79,'other'),(85,'zhxx'),(86,'zhxx'),(87,'zhxx'),(88,'zhxx'),(89,'zhxx'),(90,'zhxx'),(56,'qcit'),(111,'qcit'),(112,'qcit'),(113,'qcit'),(114,'qcit'),(57,'qcit'),(58,'qcit'),(59,'qcit'),(60,'qcit'),(61,'qcit'),(62,'qcit'),(115,'qcit'),(116,'qcit'),(63,'qcit'),(67,'qcit'),(68,'qcit'),(69,'qcit'),(70,'qcit'),(71,'qcit'),(72,'qcit'),(73,'qcit'),(74,'qcit'),(75,'qcit'),(76,'qcit'),(77,'qcit'),(78,'qcit'),(13,'zcfg'),(15,'zcfg'),(16,'zcfg'),(88,'jncnc'),(90,'jncnc'),(92,'jncnc'),(93,'jncnc'),(94,'jncnc'),(95,'jncnc'),(96,'jncnc'),(97,'jncnc'),(99,'jncnc'),(100,'jncnc'),(101,'jncnc'),(102,'jncnc'),(103,'jncnc'),(105,'jncnc'),(106,'jncnc'),(107,'jncnc'),(108,'jncnc'),(109,'jncnc'),(110,'jncnc'),(112,'jncnc'),(113,'jncnc'),(114,'jncnc'),(115,'jncnc'),(116,'jncnc'),(117,'jncnc'),(119,'jncnc'),(120,'jncnc'),(122,'jncnc'),(123,'jncnc'),(124,'jncnc'),(125,'jncnc'),(126,'jncnc'),(127,'jncnc'),(128,'jncnc'),(129,'jncnc'),(130,'jncnc'),(131,'jncnc'),(132,'jncnc'),(133,'jncnc'),(135,'jncnc'),(136,'jncnc'),(137,'jncnc'),(138,'jncnc'),(139,'jncnc'),(140,'jncnc'),(141,'jncnc'),(143,'jncnc'),(144,'jncnc'),(145,'jncnc'),(146,'jncnc'),(147,'jncnc'),(149,'jncnc'),(150,'jncnc'),(151,'jncnc'),(152,'jncnc'),(154,'jncnc'),(155,'jncnc'),(156,'jncnc'),(157,'jncnc'),(159,'jncnc'),(160,'jncnc'),(161,'jncnc'),(162,'jncnc'),(163,'jncnc'),(170,'jncnc'),(171,'jncnc'),(172,'jncnc'),(173,'jncnc'),(174,'jncnc'),(175,'jncnc'),(176,'jncnc'),(177,'jncnc'),(178,'jncnc'),(179,'jncnc'),(180,'jncnc'),(181,'jncnc'),(182,'jncnc'),(183,'jncnc'),(184,'jncnc'),(185,'jncnc'),(186,'jncnc'),(435,'jncnc'),(436,'jncnc'),(437,'jncnc'),(439,'jncnc'),(249,'sxdl'),(300,'trs');
CREATE TEMPORARY TABLE imp_props (grp VARCHAR(10), propertyname VARCHAR(64));
INSERT INTO imp_props VALUES ('bx','zbbh'),('bx','ggl'),('bx','ggnr'),('bx','bxqy'),('bx','dqmc'),('bx','cgr'),('bx','dljg'),('bx','kszb'),('bx','jszb'),('qcit','LAIYUAN'),('qcit','Zhaiyao'),('zcfg','fwzh'),('zcfg','fwjg'),('zcfg','sfht'),('jncnc','laiyuan'),('sxdl','ComeFrom'),('trs','LAIYUAN');

DELETE FROM cms_channel WHERE id IN (SELECT id FROM imp_ids);
CREATE TEMPORARY TABLE imp_new AS SELECT DISTINCT i.id AS newid, c.* FROM imp_ids i, cms_channel c WHERE c.id = @template;
UPDATE imp_new SET id = newid, name = CONCAT('导入频道', newid), alias = CONCAT('imp', newid), parent = 0;
ALTER TABLE imp_new DROP COLUMN newid;
INSERT INTO cms_channel SELECT * FROM imp_new;

DELETE FROM channelschema WHERE channelid IN (SELECT id FROM imp_ids);
SET @p = (SELECT IFNULL(MAX(propertyid), 0) FROM channelschema);
INSERT INTO channelschema (propertyid, channelid, propertyname, alias, propertytype, inputtype, options, ordernum)
  SELECT @p := @p + 1, d.id, d.propertyname, d.propertyname, 'STRING', 'TEXT', '', 1
  FROM (SELECT DISTINCT i.id, p.propertyname FROM imp_ids i JOIN imp_props p ON p.grp = i.grp) d;

INSERT INTO idmanager (id, tablename) SELECT 1, t FROM (SELECT 'cms_channel' AS t UNION SELECT 'Schema') n
  WHERE NOT EXISTS (SELECT 1 FROM idmanager WHERE tablename = n.t);
UPDATE idmanager SET id = GREATEST(id, (SELECT MAX(id) + 1 FROM imp_ids)) WHERE tablename = 'cms_channel';
UPDATE idmanager SET id = GREATEST(id, @p + 1) WHERE tablename = 'Schema';
DROP TEMPORARY TABLE imp_ids, imp_props, imp_new;
