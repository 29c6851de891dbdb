-- Schema of the CMS database (MariaDB, lower_case_table_names=1).
-- Every table and column the PribeVio code reads or writes.

CREATE TABLE allow (
  `autoversion` int DEFAULT 0,
  `newstatus` int DEFAULT 0,
  `newstatustext` varchar(255),
  `oldstatus` int DEFAULT 0,
  `roleid` int DEFAULT 0,
  `versioncomment` varchar(255)
);
CREATE TABLE approval (
  `id` int DEFAULT 0,
  `approvaldate` datetime,
  `contentid` int DEFAULT 0,
  `contenttype` int DEFAULT 0,
  `statu` int DEFAULT 0,
  `userid` int DEFAULT 0,
  `word` text
);
CREATE TABLE approvaler (
  `id` int DEFAULT 0,
  `userid` int DEFAULT 0
);
CREATE TABLE authorlib (
  `authorid` int DEFAULT 0,
  `authorname` varchar(255),
  `department` varchar(255),
  `phone` varchar(255),
  `postcode` varchar(255)
);
CREATE TABLE badwords (
  `id` int DEFAULT 0,
  `blevel` int DEFAULT 0,
  `word` varchar(255)
);
CREATE TABLE cds_execution (
  `id` int DEFAULT 0,
  `channelid` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `isdeal` int DEFAULT 0
);
CREATE TABLE cds_rule (
  `id` int DEFAULT 0,
  `begintime` datetime,
  `endtime` datetime,
  `field` varchar(255),
  `fieldvalue` varchar(255),
  `isreference` int DEFAULT 0,
  `keyword` varchar(255),
  `sourcechannel` int DEFAULT 0,
  `status` varchar(255),
  `targetchannel` int DEFAULT 0,
  `targetchannelname` varchar(255),
  `targetstatu` varchar(255)
);
CREATE TABLE channelschedule (
  `id` varchar(64),
  `begintime` varchar(20),
  `channelid` int DEFAULT 0,
  `endtime` varchar(20),
  `nexttime` datetime,
  `scheduletype` int DEFAULT 0,
  `tday` int DEFAULT 0,
  `thour` int DEFAULT 0,
  `timelength` int DEFAULT 0,
  `tminute` int DEFAULT 0,
  `tmonth` int DEFAULT 0,
  `tyear` int DEFAULT 0,
  `weekday1` int DEFAULT 0,
  `weekday2` int DEFAULT 0,
  `weekday3` int DEFAULT 0,
  `weekday4` int DEFAULT 0,
  `weekday5` int DEFAULT 0,
  `weekday6` int DEFAULT 0,
  `weekday7` int DEFAULT 0
);
CREATE TABLE channelschema (
  `alias` varchar(255),
  `channelid` int DEFAULT 0,
  `inputtype` varchar(20),
  `options` text,
  `ordernum` int DEFAULT 0,
  `propertyid` int DEFAULT 0,
  `propertyname` varchar(255),
  `propertytype` varchar(20)
);
CREATE TABLE channelschema2 (
  `channelid` int DEFAULT 0,
  `ext1` varchar(255),
  `ext10` varchar(255),
  `ext2` varchar(255),
  `ext3` varchar(255),
  `ext4` varchar(255),
  `ext5` varchar(255),
  `ext6` varchar(255),
  `ext7` varchar(255),
  `ext8` varchar(255),
  `ext9` varchar(255)
);
CREATE TABLE cms_acl (
  `id` int DEFAULT 0,
  `cresource` varchar(255),
  `userid` varchar(255)
);
CREATE TABLE cms_attach (
  `id` int DEFAULT 0,
  `columnid` int DEFAULT 0,
  `filename` varchar(255),
  `template` varchar(255)
);
CREATE TABLE cms_channel (
  `id` int DEFAULT 0,
  `alias` varchar(255),
  `application` varchar(255),
  `channeltype` int DEFAULT 0,
  `description` text,
  `dirty` int DEFAULT 0,
  `filesize` int DEFAULT 0,
  `filetype` varchar(255),
  `homepage` varchar(255),
  `imagetemplate` varchar(255),
  `indexpagesize` int DEFAULT 0,
  `indexpath` varchar(255),
  `indextemplate` varchar(255),
  `isopen` int DEFAULT 0,
  `lasttodaylistdate` datetime,
  `maxpage` int DEFAULT 0,
  `myeditform` text,
  `mylistform` text,
  `mynewform` text,
  `name` varchar(255),
  `namemethod` varchar(255),
  `orderfield` varchar(255),
  `ordernum` int DEFAULT 0,
  `parent` int DEFAULT 0,
  `picsize` int DEFAULT 0,
  `pictype` varchar(255),
  `publishbegintime` datetime,
  `publishendtime` datetime,
  `reservedays` int DEFAULT 0,
  `showinnavigate` int DEFAULT 0,
  `siteid` int DEFAULT 0,
  `specialflow` int DEFAULT 0,
  `template` varchar(255),
  `todaynamemethod` varchar(255),
  `todaytemplate` varchar(255),
  `uploaddir` varchar(255),
  `workflow` int DEFAULT 0
);
CREATE TABLE cms_column (
  `id` int DEFAULT 0,
  `alias` varchar(255),
  `directory` varchar(255),
  `indexpage` varchar(255),
  `indextemplate` varchar(255),
  `isopen` int DEFAULT 0,
  `magazineid` int DEFAULT 0,
  `name` varchar(255),
  `namemethod` varchar(255),
  `ordernum` int DEFAULT 0,
  `template` varchar(255),
  `uploaddir` varchar(255)
);
CREATE TABLE cms_content (
  `id` int DEFAULT 0,
  `author` varchar(255),
  `canceltop` datetime,
  `categoried` int DEFAULT 0,
  `cds` int DEFAULT 0,
  `clicks` int DEFAULT 0,
  `columnid` int DEFAULT 0,
  `contenttype` int DEFAULT 0,
  `ctbytes` int DEFAULT 0,
  `doctype` int DEFAULT 0,
  `downlinedate` datetime,
  `isimagenews` varchar(255),
  `issueid` int DEFAULT 0,
  `keyword` varchar(255),
  `lockedby` varchar(100),
  `longtitle` varchar(255),
  `objecttype` int DEFAULT 0,
  `pic` varchar(255),
  `priority` int DEFAULT 0,
  `psn` int DEFAULT 0,
  `publishdate` datetime,
  `publishedby` varchar(255),
  `putintopx` varchar(255),
  `puttop` int DEFAULT 0,
  `refid` int DEFAULT 0,
  `status` int DEFAULT 0,
  `submitdate` datetime,
  `summary` text,
  `title` varchar(255),
  `titlecolor` varchar(255),
  `url` varchar(255),
  `useacl` int DEFAULT 0,
  `usn` int DEFAULT 0,
  `wlink` varchar(255)
);
CREATE TABLE cms_fileattribute (
  `id` int DEFAULT 0,
  `filename` varchar(255),
  `lockedby` varchar(100),
  `title` varchar(255)
);
CREATE TABLE cms_pages (
  `content` longtext,
  `contentid` int DEFAULT 0,
  `filename` varchar(255),
  `pageid` int DEFAULT 0,
  `pagenum` int DEFAULT 0
);
CREATE TABLE contentacl (
  `id` int DEFAULT 0,
  `cid` int DEFAULT 0,
  `gid` int DEFAULT 0
);
CREATE TABLE contentcategory (
  `id` int DEFAULT 0,
  `contentid` int DEFAULT 0
);
CREATE TABLE contentlog (
  `id` int DEFAULT 0,
  `cid` int DEFAULT 0,
  `edate` datetime,
  `event` varchar(255),
  `eventtype` int DEFAULT 0,
  `username` varchar(255)
);
CREATE TABLE contentproperty (
  `boolean_value` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `datetime_value` datetime,
  `double_value` double,
  `number_value` int DEFAULT 0,
  `propertyid` int DEFAULT 0,
  `string_value` varchar(255),
  `text_value` text,
  `valueid` int DEFAULT 0
);
CREATE TABLE contentstatus (
  `color` varchar(255),
  `status` int DEFAULT 0,
  `statustext` varchar(255),
  `versionrestore` int DEFAULT 0
);
CREATE TABLE contentversion (
  `id` int DEFAULT 0,
  `author` varchar(255),
  `categoried` int DEFAULT 0,
  `cds` int DEFAULT 0,
  `clicks` int DEFAULT 0,
  `columnid` int DEFAULT 0,
  `ctbytes` int DEFAULT 0,
  `doctype` int DEFAULT 0,
  `downlinedate` datetime,
  `isimagenews` varchar(255),
  `issueid` int DEFAULT 0,
  `keyword` varchar(255),
  `lockedby` varchar(100),
  `longtitle` varchar(255),
  `objecttype` int DEFAULT 0,
  `oid` int DEFAULT 0,
  `priority` int DEFAULT 0,
  `psn` int DEFAULT 0,
  `publishdate` datetime,
  `putintopx` varchar(255),
  `refid` int DEFAULT 0,
  `status` int DEFAULT 0,
  `submitdate` datetime,
  `title` varchar(255),
  `titlecolor` varchar(255),
  `url` varchar(255),
  `usn` int DEFAULT 0,
  `vcomment` varchar(255)
);
CREATE TABLE contentview (
  `id` int DEFAULT 0,
  `statuslist` text,
  `viewname` varchar(255)
);
CREATE TABLE contribute (
  `id` int DEFAULT 0,
  `authorid` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `levels` varchar(255),
  `votedate` datetime,
  `words` varchar(255)
);
CREATE TABLE contributelib (
  `id` int DEFAULT 0,
  `author` varchar(255),
  `bxlb` varchar(255),
  `channelname` varchar(255),
  `cmsids` text,
  `content` text,
  `doctype` int DEFAULT 0,
  `fwjg` varchar(255),
  `fwzh` varchar(255),
  `opertype` int DEFAULT 0,
  `submitdate` datetime,
  `title` varchar(255),
  `username` varchar(255),
  `zbbh` varchar(255),
  `zblx` varchar(255)
);
CREATE TABLE dbdep_execution (
  `id` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `operation` int DEFAULT 0,
  `opertime` datetime,
  `siteid` int DEFAULT 0,
  `status` int DEFAULT 0,
  `taskid` int DEFAULT 0
);
CREATE TABLE dbdep_log (
  `id` int DEFAULT 0,
  `edate` datetime,
  `edesc` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE dbdep_scan (
  `id` int DEFAULT 0,
  `taskid` int DEFAULT 0
);
CREATE TABLE dbdep_task (
  `id` int DEFAULT 0,
  `columnid` int DEFAULT 0,
  `columnname` varchar(255),
  `createdate` datetime,
  `dbname` varchar(255),
  `dbtype` varchar(255),
  `hostname` varchar(255),
  `includechild` varchar(10),
  `password` varchar(255),
  `port` int DEFAULT 0,
  `siteid` int DEFAULT 0,
  `tablename` varchar(255),
  `username` varchar(255)
);
CREATE TABLE dbdep_task_field (
  `id` int DEFAULT 0,
  `sourcefield` varchar(255),
  `targetfield` varchar(255),
  `taskid` int DEFAULT 0
);
CREATE TABLE dbspider (
  `id` int DEFAULT 0,
  `databasename` varchar(255),
  `dbvendor` varchar(255),
  `host` varchar(255),
  `initstatus` int DEFAULT 0,
  `password` varchar(255),
  `pk` varchar(255),
  `port` int DEFAULT 0,
  `status` int DEFAULT 0,
  `tablename` varchar(255),
  `targetchannel` int DEFAULT 0,
  `targetchannelname` varchar(255),
  `username` varchar(255)
);
CREATE TABLE dbspiderexecution (
  `id` int DEFAULT 0,
  `spiderid` int DEFAULT 0
);
CREATE TABLE dbspiderfield (
  `id` int DEFAULT 0,
  `sourcefield` varchar(255),
  `spiderid` int DEFAULT 0,
  `targetfield` varchar(255)
);
CREATE TABLE delegate (
  `id` int DEFAULT 0,
  `cresource` varchar(255),
  `userid` varchar(255)
);
CREATE TABLE dep_execution (
  `id` int DEFAULT 0,
  `method` varchar(255),
  `operation` varchar(255),
  `opertime` datetime,
  `password` varchar(255),
  `port` int DEFAULT 0,
  `server` varchar(255),
  `siteid` int DEFAULT 0,
  `source` varchar(255),
  `sourcetype` varchar(255),
  `status` int DEFAULT 0,
  `target` varchar(255),
  `taskid` int DEFAULT 0,
  `username` varchar(255)
);
CREATE TABLE dep_log (
  `id` int DEFAULT 0,
  `edate` datetime,
  `edesc` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE dep_scan (
  `id` int DEFAULT 0,
  `taskid` int DEFAULT 0
);
CREATE TABLE dep_task (
  `id` int DEFAULT 0,
  `active` varchar(255),
  `begintime` varchar(20),
  `directory` varchar(255),
  `excluding` text,
  `frequency` int DEFAULT 0,
  `method` varchar(255),
  `password` varchar(255),
  `port` int DEFAULT 0,
  `server` varchar(255),
  `siteid` int DEFAULT 0,
  `target` varchar(255),
  `username` varchar(255)
);
CREATE TABLE dirdelegate (
  `id` int DEFAULT 0,
  `cresource` varchar(255),
  `userid` varchar(255)
);
CREATE TABLE groupacl (
  `id` int DEFAULT 0,
  `objecttype` int DEFAULT 0,
  `object` int DEFAULT 0,
  `groupid` int DEFAULT 0,
  `reader` int DEFAULT 0,
  `reporter` int DEFAULT 0,
  `editor` int DEFAULT 0,
  `publish` int DEFAULT 0,
  `ext1` int DEFAULT 0,
  `ext2` int DEFAULT 0,
  `ext3` int DEFAULT 0,
  `ext4` int DEFAULT 0,
  `ext5` int DEFAULT 0,
  `ext6` int DEFAULT 0,
  `ext7` int DEFAULT 0,
  `ext8` int DEFAULT 0,
  `ext9` int DEFAULT 0,
  `ext10` int DEFAULT 0
);
CREATE TABLE groups (
  `id` int DEFAULT 0,
  `groupname` varchar(255),
  `grouptype` int DEFAULT 0,
  `siteid` int DEFAULT 0
);
CREATE TABLE htmlblock (
  `id` int DEFAULT 0,
  `classname` varchar(255),
  `content` text,
  `editor` varchar(255),
  `filename` varchar(255),
  `name` varchar(255),
  `pageid` int DEFAULT 0,
  `status` int DEFAULT 0
);
CREATE TABLE htmlversion (
  `id` int DEFAULT 0,
  `content` text,
  `creator` varchar(255),
  `htmlblockid` int DEFAULT 0,
  `version` int DEFAULT 0
);
CREATE TABLE idmanager (
  `id` int DEFAULT 0,
  `tablename` varchar(255)
);
CREATE TABLE imageupload (
  `id` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `filename` varchar(255),
  `filesize` int DEFAULT 0,
  `uploadby` varchar(255),
  `uploadtime` datetime
);
CREATE TABLE imglib (
  `id` int DEFAULT 0,
  `filename` varchar(255),
  `siteid` int DEFAULT 0,
  `thumbfile` varchar(255),
  `title` varchar(255),
  `uploadtime` datetime
);
CREATE TABLE inbox (
  `id` int DEFAULT 0,
  `cid` int DEFAULT 0,
  `instanceid` int DEFAULT 0,
  `receivedate` datetime,
  `userid` int DEFAULT 0
);
CREATE TABLE issue (
  `id` int DEFAULT 0,
  `coverpicture` varchar(255),
  `createdate` datetime,
  `description` text,
  `extproperty` text,
  `issuenumber` varchar(255),
  `issueyear` varchar(255),
  `magazineid` int DEFAULT 0,
  `publishdate` datetime,
  `status` int DEFAULT 0,
  `totalissuenumber` varchar(255)
);
CREATE TABLE keyword (
  `id` int DEFAULT 0,
  `createdate` datetime,
  `keyword` varchar(255),
  `keywordtype` int DEFAULT 0,
  `lastuse` datetime
);
CREATE TABLE keywordlink (
  `id` int DEFAULT 0,
  `inserthtml` text,
  `keyword` varchar(255),
  `link` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE keywordtype (
  `id` int DEFAULT 0,
  `siteid` int DEFAULT 0,
  `typename` varchar(255)
);
CREATE TABLE magazine (
  `id` int DEFAULT 0,
  `alias` varchar(255),
  `coverpage` varchar(255),
  `coverpicture` varchar(255),
  `covertemplate` varchar(255),
  `currentissue` varchar(255),
  `currentissueid` int DEFAULT 0,
  `currentyear` varchar(255),
  `directory` varchar(255),
  `extproperty` text,
  `indexpage` varchar(255),
  `indextemplate` varchar(255),
  `isopen` int DEFAULT 0,
  `name` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE magazineproperty (
  `id` int DEFAULT 0,
  `magazineid` int DEFAULT 0
);
CREATE TABLE mailchannel (
  `id` int DEFAULT 0,
  `channelidlist` text,
  `mailchannelname` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE mailconfig (
  `id` int DEFAULT 0,
  `frommail` varchar(255),
  `fromname` varchar(255),
  `gentime` varchar(20),
  `mailname` varchar(255),
  `mailpwd` varchar(255),
  `mailsubject` varchar(255),
  `picpath` varchar(255),
  `siteid` int DEFAULT 0,
  `sitename` varchar(255),
  `smtpauth` varchar(255),
  `smtphost` varchar(255),
  `state` int DEFAULT 0
);
CREATE TABLE maillib (
  `id` int DEFAULT 0,
  `createdate` datetime,
  `email` varchar(255),
  `sendtime` varchar(20),
  `siteid` int DEFAULT 0
);
CREATE TABLE maillog (
  `id` int DEFAULT 0,
  `edate` datetime,
  `edesc` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE mailmagz (
  `id` int DEFAULT 0,
  `currentissue` int DEFAULT 0,
  `magzidlist` text,
  `mailmagzname` varchar(255)
);
CREATE TABLE microsite (
  `id` int DEFAULT 0,
  `author` varchar(255),
  `clusterid` int DEFAULT 0,
  `directory` varchar(255),
  `publishdate` datetime,
  `sitename` varchar(255),
  `status` int DEFAULT 0,
  `submitdate` datetime,
  `url` varchar(255)
);
CREATE TABLE micrositecluster (
  `id` int DEFAULT 0,
  `clustername` varchar(255),
  `directory` varchar(255)
);
CREATE TABLE page (
  `id` int DEFAULT 0,
  `dirty` int DEFAULT 0,
  `filename` varchar(255),
  `pagename` varchar(255),
  `siteid` int DEFAULT 0,
  `template` varchar(255),
  `uploaddirectory` varchar(255)
);
CREATE TABLE pagecolumn (
  `id` int DEFAULT 0,
  `columnname` varchar(255),
  `editor` varchar(255),
  `editstyle` int DEFAULT 0,
  `filename` varchar(255),
  `lines` int DEFAULT 0,
  `maxtitlesize` int DEFAULT 0,
  `pageid` int DEFAULT 0,
  `prompt` varchar(255),
  `schannel` varchar(255),
  `schannelurl` varchar(255),
  `spic` varchar(255),
  `spublishdate` varchar(255),
  `ssummary` varchar(255),
  `status` int DEFAULT 0,
  `stitle` varchar(255),
  `surl` varchar(255),
  `template` varchar(255),
  `uploaddir` varchar(255)
);
CREATE TABLE pagecolumnline (
  `id` int DEFAULT 0,
  `columnid` int DEFAULT 0,
  `content` text,
  `link1` int DEFAULT 0,
  `link2` int DEFAULT 0,
  `link3` int DEFAULT 0,
  `link4` int DEFAULT 0,
  `link5` int DEFAULT 0,
  `ordernum` int DEFAULT 0
);
CREATE TABLE pagecontent (
  `id` int DEFAULT 0,
  `approvalby` varchar(255),
  `approvaldate` datetime,
  `author` varchar(255),
  `channel` varchar(255),
  `channelurl` varchar(255),
  `columnid` int DEFAULT 0,
  `createdate` datetime,
  `ordernum` int DEFAULT 0,
  `pic` varchar(255),
  `publishdate` datetime,
  `status` int DEFAULT 0,
  `summary` text,
  `title` varchar(255),
  `url` varchar(255)
);
CREATE TABLE pagelink (
  `id` int DEFAULT 0,
  `alt` varchar(255),
  `channel` varchar(255),
  `channelurl` varchar(255),
  `columnid` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `deletetag` int DEFAULT 0,
  `isimage` int DEFAULT 0,
  `isvideo` int DEFAULT 0,
  `pic` varchar(255),
  `publishdate` datetime,
  `smallimage` varchar(255),
  `style` int DEFAULT 0,
  `summary` text,
  `title` varchar(255),
  `titlecolor` varchar(255),
  `url` varchar(255)
);
CREATE TABLE recyle (
  `id` int DEFAULT 0,
  `object` int DEFAULT 0,
  `objectname` varchar(255),
  `objecttype` int DEFAULT 0,
  `oldplace` int DEFAULT 0,
  `oldplacetext` varchar(255),
  `operatetime` datetime,
  `operator` varchar(255),
  `owner` varchar(255)
);
CREATE TABLE relativearticles (
  `id` int DEFAULT 0,
  `contentid` int DEFAULT 0,
  `relativeid` int DEFAULT 0,
  `reldefine` int DEFAULT 0
);
CREATE TABLE reldefine (
  `id` int DEFAULT 0,
  `columnid` int DEFAULT 0,
  `relname` varchar(255)
);
CREATE TABLE roles (
  `id` int DEFAULT 0,
  `channel` int DEFAULT 0,
  `channelmanager` int DEFAULT 0,
  `collection` int DEFAULT 0,
  `collectionmanage` int DEFAULT 0,
  `config` int DEFAULT 0,
  `easydeploy` int DEFAULT 0,
  `explorer` int DEFAULT 0,
  `imglib` int DEFAULT 0,
  `magazine` int DEFAULT 0,
  `magazinemanager` int DEFAULT 0,
  `mytask` int DEFAULT 0,
  `newspaper` int DEFAULT 0,
  `newspapermanage` int DEFAULT 0,
  `page` int DEFAULT 0,
  `pagemanage` int DEFAULT 0,
  `profile` int DEFAULT 0,
  `report` int DEFAULT 0,
  `rolename` varchar(255),
  `spider` int DEFAULT 0,
  `subject` int DEFAULT 0,
  `subjectmanage` int DEFAULT 0,
  `templates` int DEFAULT 0,
  `users` int DEFAULT 0,
  `workflow` int DEFAULT 0
);
CREATE TABLE searchmetadata (
  `id` int DEFAULT 0,
  `contentid` int DEFAULT 0
);
CREATE TABLE site (
  `id` int DEFAULT 0,
  `big5site` int DEFAULT 0,
  `big5siteid` int DEFAULT 0,
  `createdate` datetime,
  `createowner` varchar(255),
  `directory` varchar(255),
  `hostname` varchar(255),
  `ip` varchar(255),
  `ordernum` int DEFAULT 0,
  `port` int DEFAULT 0,
  `sitename` varchar(255),
  `siteurl` varchar(255)
);
CREATE TABLE spider_log (
  `id` int DEFAULT 0,
  `edate` datetime,
  `edesc` varchar(255),
  `siteid` int DEFAULT 0
);
CREATE TABLE spidercontent (
  `id` int DEFAULT 0,
  `author` varchar(255),
  `cmsids` text,
  `content` text,
  `flag` int DEFAULT 0,
  `keyword` varchar(255),
  `pubdate` varchar(255),
  `source` varchar(255),
  `spiderdate` datetime,
  `spiderid` int DEFAULT 0,
  `title` varchar(255),
  `url` varchar(255)
);
CREATE TABLE spiderrecord (
  `id` int DEFAULT 0,
  `lastupdate` datetime,
  `linktext` varchar(255),
  `recordtype` int DEFAULT 0,
  `spiderid` int DEFAULT 0,
  `uri` varchar(255)
);
CREATE TABLE spiderrule (
  `id` int DEFAULT 0,
  `fieldname` varchar(255),
  `footstr` varchar(255),
  `headstr` varchar(255),
  `spiderid` int DEFAULT 0
);
CREATE TABLE spidersite (
  `id` int DEFAULT 0,
  `autoaddcms` int DEFAULT 0,
  `autospider` int DEFAULT 0,
  `comefrom` varchar(255),
  `createdate` datetime,
  `dealremotepic` int DEFAULT 0,
  `isreverse` int DEFAULT 0,
  `noa` int DEFAULT 0,
  `noclass` int DEFAULT 0,
  `nodiv` int DEFAULT 0,
  `nofont` int DEFAULT 0,
  `nohtml` int DEFAULT 0,
  `noiframe` int DEFAULT 0,
  `noobject` int DEFAULT 0,
  `noscript` int DEFAULT 0,
  `nospan` int DEFAULT 0,
  `nostyle` int DEFAULT 0,
  `proxyhost` varchar(255),
  `proxypass` varchar(255),
  `proxyport` varchar(10),
  `proxyuser` varchar(255),
  `siteid` int DEFAULT 0,
  `spiderauthor` varchar(255),
  `spiderdate` varchar(255),
  `spiderdateformat` varchar(255),
  `spiderid` int DEFAULT 0,
  `spidername` varchar(255),
  `spiderurl` varchar(255),
  `statu` int DEFAULT 0,
  `targetchannel` varchar(255),
  `targetstatu` int DEFAULT 0,
  `valid` int DEFAULT 0
);
CREATE TABLE subject (
  `id` int DEFAULT 0,
  `author` varchar(255),
  `columnid` int DEFAULT 0,
  `createdate` datetime,
  `dirty` int DEFAULT 0,
  `keyword` varchar(255),
  `longtitle` varchar(255),
  `ordernum` int DEFAULT 0,
  `publishdate` datetime,
  `status` int DEFAULT 0,
  `subjecttypeid` int DEFAULT 0,
  `template` varchar(255),
  `title` varchar(255),
  `titlecolor` varchar(255),
  `url` varchar(255)
);
CREATE TABLE subjectcolumn (
  `id` int DEFAULT 0,
  `columnalias` varchar(255),
  `columnname` varchar(255),
  `contentnamemethod` varchar(255),
  `contenttemplate` varchar(255),
  `directory` varchar(255),
  `indexnamemethod` varchar(255),
  `indextemplate` varchar(255),
  `ordernum` int DEFAULT 0,
  `subjecttypeid` int DEFAULT 0,
  `uploaddir` varchar(255)
);
CREATE TABLE subjecttype (
  `id` int DEFAULT 0,
  `directory` varchar(255),
  `namemethod` varchar(255),
  `preview` varchar(255),
  `siteid` int DEFAULT 0,
  `template` varchar(255),
  `typename` varchar(255),
  `uploaddir` varchar(255)
);
CREATE TABLE syslog (
  `description` text,
  `logcatalog` varchar(255),
  `logtime` datetime,
  `logtype` varchar(255),
  `source` varchar(255),
  `username` varchar(255)
);
CREATE TABLE sysuser_group (
  `id` int DEFAULT 0,
  `groupid` int DEFAULT 0,
  `userid` int DEFAULT 0
);
CREATE TABLE sysusergroup (
  `id` int DEFAULT 0,
  `groupname` varchar(255)
);
CREATE TABLE t_hzoa_app_information (
  `id` int DEFAULT 0,
  `cms_deal_flag` int DEFAULT 0,
  `cms_flag` int DEFAULT 0,
  `f_column` varchar(255),
  `f_content` text,
  `f_draft` varchar(255),
  `f_draftdate` datetime,
  `f_issuedate` datetime,
  `f_issueflag` varchar(255),
  `f_overdate` datetime,
  `f_title` varchar(255)
);
CREATE TABLE t_hzoa_files (
  `id` int DEFAULT 0,
  `content` longblob,
  `documentd` int DEFAULT 0,
  `filename` varchar(255)
);
CREATE TABLE user_group (
  `id` int DEFAULT 0,
  `groupid` int DEFAULT 0,
  `userid` int DEFAULT 0
);
CREATE TABLE user_groups (
  `id` int DEFAULT 0,
  `groupid` int DEFAULT 0,
  `userid` int DEFAULT 0
);
CREATE TABLE user_users (
  `attributes` varchar(255),
  `department` varchar(255),
  `description` text,
  `email` varchar(255),
  `mobile` varchar(255),
  `msn` varchar(255),
  `nemail` int DEFAULT 0,
  `nmsn` int DEFAULT 0,
  `nsms` int DEFAULT 0,
  `password` varchar(255),
  `telphone` varchar(255),
  `truename` varchar(255),
  `userid` int DEFAULT 0,
  `username` varchar(255)
);
CREATE TABLE user_webapps (
  `id` int DEFAULT 0,
  `appid` int DEFAULT 0,
  `appurl` varchar(255),
  `siteid` int DEFAULT 0,
  `userid` int DEFAULT 0,
  `valid` int DEFAULT 0
);
CREATE TABLE usergroup (
  `id` int DEFAULT 0,
  `groupname` varchar(255)
);
CREATE TABLE usermailchannel (
  `id` int DEFAULT 0,
  `mailchannelid` int DEFAULT 0,
  `mailid` int DEFAULT 0
);
CREATE TABLE usermailmagz (
  `id` int DEFAULT 0,
  `currentissue` int DEFAULT 0,
  `mailid` int DEFAULT 0,
  `mailmagzid` int DEFAULT 0
);
CREATE TABLE usermanager (
  `id` int DEFAULT 0,
  `lastupdated` datetime,
  `sessionid` varchar(128),
  `umname` varchar(255),
  `userid` int DEFAULT 0,
  `username` varchar(255)
);
CREATE TABLE userrole (
  `roleid` int DEFAULT 0,
  `urid` int DEFAULT 0,
  `userid` int DEFAULT 0
);
CREATE TABLE visitacl (
  `id` int DEFAULT 0,
  `groupid` int DEFAULT 0,
  `objecttype` int DEFAULT 0,
  `resourceid` int DEFAULT 0,
  `resourcetype` int DEFAULT 0,
  `userid` int DEFAULT 0
);
CREATE TABLE visituser (
  `attributes` varchar(255),
  `department` varchar(255),
  `password` varchar(255),
  `truename` varchar(255),
  `userid` int DEFAULT 0,
  `username` varchar(255)
);
CREATE TABLE webapps (
  `id` int DEFAULT 0,
  `appname` varchar(255),
  `appurl` varchar(255)
);
CREATE TABLE webspider (
  `id` int DEFAULT 0,
  `format` varchar(255),
  `initstatus` int DEFAULT 0,
  `startpoint` varchar(255),
  `status` int DEFAULT 0,
  `targetchannel` int DEFAULT 0,
  `targetchannelname` varchar(255),
  `webname` varchar(255)
);
CREATE TABLE webspiderexecution (
  `id` int DEFAULT 0,
  `spiderid` int DEFAULT 0,
  `startpoint` varchar(255)
);
CREATE TABLE webspiderqueue (
  `id` int DEFAULT 0,
  `linktext` varchar(255),
  `spiderid` int DEFAULT 0,
  `uri` varchar(255)
);
CREATE TABLE webspiderrecord (
  `id` int DEFAULT 0,
  `spiderid` int DEFAULT 0
);
CREATE TABLE webspiderschedule (
  `id` int DEFAULT 0,
  `begintime` varchar(20),
  `endtime` varchar(20),
  `nexttime` datetime,
  `scheduletype` int DEFAULT 0,
  `spiderid` int DEFAULT 0,
  `tday` int DEFAULT 0,
  `thour` int DEFAULT 0,
  `timelength` int DEFAULT 0,
  `tminute` int DEFAULT 0,
  `tmonth` int DEFAULT 0,
  `tyear` int DEFAULT 0,
  `weekday1` int DEFAULT 0,
  `weekday2` int DEFAULT 0,
  `weekday3` int DEFAULT 0,
  `weekday4` int DEFAULT 0,
  `weekday5` int DEFAULT 0,
  `weekday6` int DEFAULT 0,
  `weekday7` int DEFAULT 0
);
CREATE TABLE wfstep (
  `id` int DEFAULT 0,
  `ordernum` int DEFAULT 0,
  `steptype` int DEFAULT 0,
  `userid` int DEFAULT 0,
  `username` varchar(255),
  `wfid` int DEFAULT 0
);
CREATE TABLE wfstepinstance (
  `id` int DEFAULT 0,
  `cid` int DEFAULT 0,
  `ordernum` int DEFAULT 0,
  `status` int DEFAULT 0,
  `steptype` int DEFAULT 0,
  `userid` int DEFAULT 0,
  `username` varchar(255),
  `wfid` int DEFAULT 0,
  `wftype` int DEFAULT 0
);
CREATE TABLE workflow (
  `id` int DEFAULT 0,
  `siteid` int DEFAULT 0,
  `wfdescription` text,
  `wfname` varchar(255),
  `wftype` int DEFAULT 0
);

-- Rows the code reads: status texts for content logs and lists.
INSERT INTO contentstatus (status, statustext, color, versionrestore) VALUES
  (1, '新稿', '', 0), (2, '待审核', '', 0), (3, '待发布', '', 0), (4, '已归档', '', 0),
  (5, '已发布', '', 0), (102, '审核中', '', 0), (106, '已下线', '', 0);

DELIMITER ;;

-- Next value of a named sequence (kept in idmanager), as column cid.
CREATE PROCEDURE getOracleSeq(IN seqname VARCHAR(64))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM idmanager WHERE tablename = seqname) THEN
    INSERT INTO idmanager (id, tablename) VALUES (0, seqname);
  END IF;
  UPDATE idmanager SET id = LAST_INSERT_ID(id + 1) WHERE tablename = seqname;
  SELECT LAST_INSERT_ID() AS cid;
END;;

-- The channel and its sub-channels down to maxdepth levels, as "(id,id,...)" in ids.
CREATE PROCEDURE cms_channel(IN rootid INT, IN maxdepth INT, OUT ids TEXT)
BEGIN
  SET SESSION group_concat_max_len = 1000000;
  WITH RECURSIVE sub (id, depth) AS (
    SELECT id, 0 FROM cms_channel WHERE id = rootid
    UNION ALL
    SELECT c.id, s.depth + 1 FROM cms_channel c JOIN sub s ON c.parent = s.id WHERE s.depth < maxdepth
  )
  SELECT CONCAT('(', IFNULL(GROUP_CONCAT(id), rootid), ')') INTO ids FROM sub;
END;;

-- The channel and its sub-channels, one row (id) each.
CREATE PROCEDURE findLChild(IN rootid INT, IN maxdepth INT)
BEGIN
  CALL cms_channel(rootid, maxdepth, @ids);
  SELECT id FROM cms_channel WHERE FIND_IN_SET(id, SUBSTRING(@ids, 2, LENGTH(@ids) - 2));
END;;

-- Number of contents (rcont) in the channel and its sub-channels.
CREATE PROCEDURE findCmsContent(IN rootid INT, IN maxdepth INT)
BEGIN
  CALL cms_channel(rootid, maxdepth, @ids);
  SELECT COUNT(id) AS rcont FROM cms_content WHERE FIND_IN_SET(columnid, SUBSTRING(@ids, 2, LENGTH(@ids) - 2));
END;;

-- Number of contents (rcont) of one status in the channel and its sub-channels.
CREATE PROCEDURE findStuCmsContent(IN rootid INT, IN st INT, IN maxdepth INT)
BEGIN
  CALL cms_channel(rootid, maxdepth, @ids);
  SELECT COUNT(id) AS rcont FROM cms_content
   WHERE FIND_IN_SET(columnid, SUBSTRING(@ids, 2, LENGTH(@ids) - 2)) AND status = st;
END;;

-- The first x published subjects (id) of the channel and its sub-channels, highest ordernum first.
CREATE PROCEDURE TopSubjectEx(IN rootid INT, IN x INT, IN maxdepth INT)
BEGIN
  CALL cms_channel(rootid, maxdepth, @ids);
  SELECT id FROM subject WHERE FIND_IN_SET(columnid, SUBSTRING(@ids, 2, LENGTH(@ids) - 2)) AND status IN (4, 5)
   ORDER BY ordernum DESC LIMIT x;
END;;

-- The first x published, listed contents (id) of the channel and its sub-channels, top first.
CREATE PROCEDURE findTopExContent(IN rootid INT, IN x INT, IN maxdepth INT)
BEGIN
  CALL cms_channel(rootid, maxdepth, @ids);
  SELECT id FROM cms_content WHERE FIND_IN_SET(columnid, SUBSTRING(@ids, 2, LENGTH(@ids) - 2))
   AND putintopx = 'Y' AND status IN (4, 5) ORDER BY puttop DESC, usn DESC LIMIT x;
END;;

DELIMITER ;
