/*
 * Checked exception carrying a description, constructible only inside this package.
 */
package PribeVio.upload;

public class UploadException extends Exception{  
    private static final long serialVersionUID = 3583152712945333405L;

    UploadException(String desc) {  
        super(desc);  
    }  
}
