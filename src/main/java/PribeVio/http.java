/*
 * Fetches one URL with a GET through an HTTP proxy using Commons HttpClient and prints the
 * response body. Proxy credentials from the arguments are registered for any auth scope, and the
 * proxy host and port go into a HostConfiguration passed to executeMethod. The connection is
 * released in the finally block whatever the outcome.
 */
package PribeVio;

import java.io.IOException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

public class http {

        /**
         * Fetches one page through an authenticated proxy and prints the body.
         * 参数：网址 代理服务器 代理端口 代理用户名 代理密码
         */
        private static String url = "";

        public static void main(String[] args) {
                // Fewer than five arguments throws ArrayIndexOutOfBoundsException at one of the
                // args reads.
                url = args[0];

                HttpClient client = new HttpClient();
                HttpMethod method = new GetMethod(url);
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(args[3],args[4]);

                 // AuthScope.ANY offers these credentials to a proxy challenge from any host, port
                 // or realm.
                 client.getState().setProxyCredentials(AuthScope.ANY,creds);

                 HostConfiguration hcf = new HostConfiguration();
                 // A non-numeric port argument throws NumberFormatException before any request is
                 // made.
                 hcf.setProxy(args[1],Integer.parseInt(args[2]));

                // The timeout is in milliseconds: 3000000 ms is 3000 seconds, or 50 minutes, to
                // establish a connection.
                client.getHttpConnectionManager().getParams().setConnectionTimeout(3000000);

                try {
                        // Execute the method.
                        int statusCode = client.executeMethod(hcf,method);

                        System.out.println("");
                        // A non-200 status is only reported; the body is still read and printed
                        // below.
                        if (statusCode != HttpStatus.SC_OK) {
                                System.err.println("Method failed: " + method.getStatusLine());
                        }

                        // Read the response body.
                        byte[] responseBody = method.getResponseBody();

                        // Deal with the response.
                        // Use caution: ensure correct character encoding and is not binary data

                        System.out.println(new String(responseBody));

                    } catch (HttpException e) {
                        // Raised for protocol-level failures, which are printed with their stack
                        // trace instead of stopping with an uncaught exception.
                        System.err.println("Fatal protocol violation: " + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Raised for network-level failures such as a refused or timed-out
                        // connection, which are also printed instead of thrown.
                        System.err.println("Fatal transport error: " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // Release the connection.
                        method.releaseConnection();
                    }
        }

}
