/*
 * Prints hardware addresses of network interfaces that look physical, then the BIOS serial number
 * reported by the Windows wmic command. getMacAddress silently ends on any exception. getSN logs
 * an IOException at severe level.
 */
package at.grid.tests;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TestMacAddress {

	
	public static void getSN() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "wmic","bios", "get", "serialnumber" });
			// Closing the child's standard input signals that no input will follow.
			process.getOutputStream().close();
			Scanner sc = new Scanner(process.getInputStream());
			// The first token is the column header and the second is the value. Scanner splits on
			// whitespace, so only the first word of a serial that contains spaces is printed.
			String property = sc.next();
			String serial = sc.next();
			System.out.println(property + ": " + serial);
		} catch (IOException ex) {
			Logger.getLogger(TestMacAddress.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	protected static void getMacAddress() {
		try {
		for(NetworkInterface ni:Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] hardwareAddress = ni.getHardwareAddress();
			String result = "";
			if ( hardwareAddress != null ) {
				for ( int i = 0; i < hardwareAddress.length; i++ ) {
					// Each byte becomes two uppercase hex digits with no separator, so bytes 0x00
					// and 0x1A give "001A".
					result += String.format((i == 0 ? "" : "") + "%02X", hardwareAddress[i]);
				}
				// Loopback, point-to-point, virtual and VMware-named interfaces are skipped, as
				// are interfaces with an empty address.
				if(result.length()>0 && !ni.isLoopback() && !ni.isPointToPoint() && !ni.isVirtual() && !ni.getDisplayName().toLowerCase().startsWith("vmware")) {
					System.out.println(ni.getName()+" : "+result);
				}
			}
		}
		} catch(Exception e) { } 
	}

	public static void main(String[] args) {
		getMacAddress();
		System.out.println("----");
		getSN();
	}
}
