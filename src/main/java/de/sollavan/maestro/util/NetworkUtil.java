/*
 * Reports the local host's address as text via InetAddress.getLocalHost and also prints it to
 * standard output.
 */
package de.sollavan.maestro.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.stereotype.Component;

@Component
public class NetworkUtil {

    public String getNetworkAddress() {
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            System.out.println("IP of my system is := " + inetAddress.getHostAddress());
            return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "Fehler beim ermitteln der IP-Adresse " + e.getMessage();
        }
    }
}
