/*
 * packet addresses the whole buffer to host on port 8080; grid allocates a square long array with
 * 65536 entries per side.
 */
package g6;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class Net {
  DatagramPacket packet( byte[] buf, InetAddress host ) {
    return new DatagramPacket( buf, 0, buf.length, host, 8080 );
  }

  long[][] grid() {
    // 65536 rows of 65536 longs is 2^32 elements at 8 bytes each.
    return new long[65536][65536];
  }
}
