/*
 * Adapts Android's platform TLS socket API to the SocketAdapter interface for ALPN. It reports
 * which sockets and platforms it handles, writes the caller's protocol list into a socket's SSL
 * parameters before the handshake, and reads back the protocol that was agreed.
 */
package unnamed;

import android.net.ssl.SSLSockets;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketAdapter implements SocketAdapter {
   @Override
   public final boolean isSupported(SSLSocket socket) {
      return SSLSockets.isSupportedSocket(socket);
   }

   @Override
   public final boolean isAvailable() {
      ApiLevelGate gate = ApiLevelGate.INSTANCE;
      // Available only when AlpnSupport accepts the platform and the device runs API level 29 or
      // later.
      return AlpnSupport.isSupportedPlatform() && Build.VERSION.SDK_INT >= 29;
   }

   @Override
   public final String getSelectedProtocol(SSLSocket socket) {
      String protocol = socket.getApplicationProtocol();
      String selected;
      // Both null and an empty string mean no protocol was agreed, so callers get null in either
      // case.
      if (protocol == null) {
         selected = null;
      } else if (!protocol.equals("")) {
         selected = protocol;
      } else {
         selected = null;
      }

      return selected;
   }

   @Override
   public final void setProtocols(SSLSocket socket, String hostname, List protocols) throws IOException {
      try {
         SocketUtils.prepareSocket(socket);
         SSLParameters sslParameters = socket.getSSLParameters();
         ApiLevelGate gate = ApiLevelGate.INSTANCE;
         sslParameters.setApplicationProtocols((String[]) AlpnSupport.alpnProtocolNames(protocols).toArray(new String[0]));
         // The parameters must be written back because getSSLParameters hands out a copy.
         socket.setSSLParameters(sslParameters);
      } catch (IllegalArgumentException e) {
         // The platform's IllegalArgumentException is rethrown as the checked IOException this
         // method declares.
         throw new IOException("Android internal error", e);
      }
   }
}
