package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient
{
    private SocketConnection sc;
	
	public SocketClient(String ip, int port) {
		try {
			this.sc = (SocketConnection) Connector.open("socket://" + ip + ":" + port);
		} catch (IOException e) {
			// sc stays null after this failure, and close then does nothing.
			e.printStackTrace();
		}
    }
	
	public final void close() {
		try {
			if (this.sc == null) {
				return;
			}
            this.sc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	public final DataOutputStream openOutput() {
        try {
            return this.sc.openDataOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null when the stream cannot be opened; openInput does the same.
            return null;
        }
    }
	
	public final DataInputStream openInput() {
        try {
            return this.sc.openDataInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
	
}
