package PribeVio.deploy;

/**
 * <p>Title: 复制进程设置类 </p>
 * <p>Description: 主要用于完成服务器复制目标字段设置的任务设置 </p>
 */

public class DbDeployTaskField {
     /**
      * One source-to-target column mapping of a task. AddField keeps one row per sourcefield and
      * task.
      */
     public int ID;
     public int TaskID;
     public String SourceField;
     public String TargetField;
}
