/*
 * Joins protocol, server, port and path into a URL and takes a file type or extension from a URL's
 * last path segment.
 */
package PribeVio.spider;

public class comURL {

    public String Protocol;
    public String Server;
    public int Port;
    public String Path;
    public String Url;

    /**
     * dealUrl runs before any field is set, so call it again after assigning the parts.
     */
    public comURL() {
      dealUrl();
    }

    public void dealUrl(){
      String purl="";
      if (this.Port==80){
        purl=this.Protocol+"://"+this.Server+this.Path;
      }
      else{
        purl=this.Protocol+"://"+this.Server+":"+this.Port+this.Path;
      }
      this.Url=purl;
    }


    public String GetFileType(String purl) throws Exception{
        String retV = "";
        if (purl.endsWith("/")){
          retV="html";
          return retV;
        }
        // Only the part before ? or # is searched, and a dot before the last slash doesn't count:
        // /d/page.php?id=1 gives php, and /v1.2/page gives unknown.
        String path = purl.split("[?#]", 2)[0];
        int pos = path.lastIndexOf(".");
        if (pos > -1 && pos > path.lastIndexOf("/")) {
            retV = purl.substring(pos+1);
        } else {
            retV = "unknown";
        }
        pos = retV.indexOf("#");
        if (pos > -1) {
            retV = retV.substring(0,pos);
        }
        pos = retV.indexOf("?");
        if (pos > -1) {
            retV = retV.substring(0,pos);
        }
        return retV;
    }
    
    public String GetFileExtName(String purl) throws Exception{
        String retV = "";
        // Same rule as GetFileType, but with no trailing-slash case, and no extension gives an
        // empty string.
        String path = purl.split("[?#]", 2)[0];
        int pos = path.lastIndexOf(".");
        if (pos > -1 && pos > path.lastIndexOf("/")) {
            retV = path.substring(pos+1);
        }
        return retV;
    }
}
