package PribeVio;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NSLookUp
{
   public static void main(String args[]) {
       // Resolves the host name given as argument and prints every address it maps to.
       String name=args[0];
       try {
           InetAddress addresses[] = InetAddress.getAllByName(name);
           for (int i=0; i<addresses.length; i++ ) {
               InetAddress address = addresses[i];
               System.out.println(name+"["+i+"]: "+address.getHostAddress());              
           }    
           return;
       }
       catch (UnknownHostException uhe) {
           System.err.println("Unable to find: "+name);
       }
   }
}
