/*
 * Checks whether a number equals the hardware address of any local network interface, by packing
 * each interface's address bytes into a long and comparing the two.
 */
package PribeVio.license.key;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 本机网卡地址
 */
public class MacAddressHelper
{
    /**
     * 是否为本机某块网卡的硬件地址
     * @param _lMac 硬件地址的数值
     */
    public static boolean isValidMac( long _lMac )
    {
        try
        {
            for ( Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
            {
                byte[] mac = ( (NetworkInterface) e.nextElement() ).getHardwareAddress();
                // Interfaces without a hardware address give null and are skipped.
                if ( mac == null )
                {
                    continue;
                }
                long lValue = 0;
                for ( int i = 0; i < mac.length; i++ )
                {
                    // Shifts in each byte big-endian; the 0xff mask stops a negative byte from
                    // sign-extending over the higher bits, so 00:1A:2B:3C:4D:5E becomes
                    // 0x001A2B3C4D5E.
                    lValue = ( lValue << 8 ) | ( mac[i] & 0xff );
                }
                if ( lValue == _lMac )
                {
                    return true;
                }
            }
        }
        catch ( Exception e )
        {
            // Any failure while listing interfaces ends the search, and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}
